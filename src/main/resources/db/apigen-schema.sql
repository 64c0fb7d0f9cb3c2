-- uc-api-gen-dap-starter 的表；JSON 列为 VARCHAR，读取时为 String
CREATE TABLE IF NOT EXISTS T_API_CONFIG (
    id VARCHAR(64) PRIMARY KEY,
    code VARCHAR(128),
    prod VARCHAR(128),
    app_id VARCHAR(128),
    api_list VARCHAR(8000),
    extension_info VARCHAR(8000)
);

CREATE TABLE IF NOT EXISTS T_API_GEN_CONFIG (
    id VARCHAR(64) PRIMARY KEY,
    tenantsid BIGINT,
    appid VARCHAR(128),
    api_name VARCHAR(255),
    api_type VARCHAR(32),
    extension_info VARCHAR(8000)
);
