-- The example host's case table: extension data of work orders, keyed by wo_no
CREATE TABLE IF NOT EXISTS wo_case (
    id VARCHAR(64) PRIMARY KEY,
    wo_no VARCHAR(64),
    priority VARCHAR(32),
    note VARCHAR(255)
);
