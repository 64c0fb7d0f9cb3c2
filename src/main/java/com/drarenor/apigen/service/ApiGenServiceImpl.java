/*
 * Forwards EAI calls to a backend service over HTTP and then, driven by a per-API configuration,
 * reads, inserts or deletes rows in extra "case" tables that are keyed by business ids taken from
 * the request or response. forward builds a POST from the caller's headers and body and returns
 * the status, headers, parsed body and a DigiServiceSnapshot. When an ApiInfo is configured,
 * forward also rewrites the name and prod fields of the digi-service header. get, create, delete
 * and update each call forward first and then look up the configuration by API name. Without a
 * configuration they return the backend body as it came; otherwise they run each ExtensionInfo in
 * list order. Row data and key values are located with dot-separated paths that fan out across
 * lists, and all SQL values are bound through placeholders.
 */
package com.drarenor.apigen.service;

import com.drarenor.apigen.dto.DigiServiceSnapshot;
import com.drarenor.apigen.dto.config.ApiConfig;
import com.drarenor.apigen.dto.config.ApiInfo;
import com.drarenor.apigen.dto.config.ExtensionInfo;
import com.drarenor.app.dao.generic.DWGenericDao;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.http.context.DWLoadBalanceUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.Gson;

import io.seata.spring.annotation.GlobalTransactional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ApiGenServiceImpl implements ApiGenService {

    /**
     * One logger shared by every instance; forward, get, create, delete and update log full
     * headers and bodies at info level.
     */
    private static final Log log = LogFactory.getLog(ApiGenServiceImpl.class);

    /**
     * Identifier rule for column names taken from row data: a letter or underscore, then letters,
     * digits or underscores. For example "order_no" passes, while "1col" and "a b" fail and make
     * requireColumnName throw.
     */
    private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /**
     * Client that executes the forwarded POST; the qualifier picks one specific HttpClient bean.
     */
    @Autowired
    @Qualifier("dw-httpclient-source")
    private HttpClient httpClient;

    /**
     * Configuration lookup by API name. The returned map is read here under "config" (an
     * ApiConfig) and "apiInfo" (an ApiInfo), and it is null when no configuration exists.
     */
    @Autowired
    private ApiConfigManageService apiConfigManageService;

    /**
     * Runs parameterised SQL: select returns rows as maps, and update is used for INSERT, UPDATE
     * and DELETE and returns the affected row count.
     */
    @Autowired
    private DWGenericDao genericDao;

    /**
     * Jackson parses the digi-service header into the snapshot, builds the rewritten header and
     * serialises every returned body; Gson serialises the outgoing request body and parses the
     * backend reply.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final Gson gson = new Gson();

    /**
     * Returns a mutable map with "statusCode", "headers", "body" and "snapshot". A non-200 status
     * is not an error here; it only changes the log level, so callers get the body either way.
     * getHttpPost replaces "digi-service" in the caller's headers map, so that map is changed
     * after the call. Any failure, whether network, JSON parsing or header handling, comes back as
     * a RuntimeException that wraps the cause.
     */
    @Override
    @AllowAnonymous
    public Map<String, Object> forward(Map<String, String> headers, Map<String, Object> messageBody) {
        log.info("============== Start forwarding EAI request with headers: " + gson.toJson(headers));
        log.info("============== Request body: " + gson.toJson(messageBody));
        try {
            String digiService = headers.get("digi-service");
            // The snapshot is built first because getHttpPost needs its API name, its standard
            // service and its parsed header JSON.
            DigiServiceSnapshot snapshot = new DigiServiceSnapshot(digiService, objectMapper);
            log.info("Forward : Standard API: "+snapshot.getStandardApi()+", Standard Service: "+snapshot.getStandardService());

            // Step 1: 获取 HttpPost 对象并设置请求头和请求体
            HttpPost httpPost = getHttpPost(headers, messageBody, snapshot);

            // Step 2: 执行 HTTP 请求
            log.info("Forward : Executing EAI request : " + httpPost);
            // Blocks until the backend answers; handleResponse then consumes the whole entity.
            HttpResponse response = httpClient.execute(httpPost);
            log.info("Forward : Executing EAI response : " + response);

            // Step 3: 处理响应结果
            Map<String, Object> result = handleResponse(response);
            log.info("Forward : Handle Response result : " + result);

            // 日志记录请求信息，根据响应状态码记录不同级别的日志
            int statusCode = response.getStatusLine().getStatusCode();
            // The status only chooses warn or info logging; the result map is built before this
            // check and returned unchanged in both cases.
            if (statusCode != 200) {
                // 记录非 200 的响应信息
                log.warn("Forward : Received non-200 response. Status code: " + statusCode);
                log.warn("Forward : Response headers: " + gson.toJson(convertHeaders(response.getAllHeaders())));
                log.warn("Forward : Response body: " + gson.toJson(result.get("body")));
            } else {
                // 成功时记录响应信息
                log.info("Forward : Request completed successfully with status code: " + statusCode);
                log.info("Forward : Response headers: " + gson.toJson(convertHeaders(response.getAllHeaders())));
                log.info("Forward : Response body: " + gson.toJson(result.get("body")));
            }
            // 将 snapshot 对象添加到结果中
            result.put("snapshot", snapshot);
            // get, create, delete and update read the API name from this snapshot instead of
            // parsing the header again.
            return result;

        } catch (Exception e) {
            log.error("Forward : Failed to forward EAI request: " + e.getMessage(), e);
            // Wrapping in an unchecked exception lets the transactional callers fail and roll back
            // without declaring a checked type.
            throw new RuntimeException("Forward : Forward request failed", e);
        }
    }

    /**
     * Returns a fixed identifier string and does no other work.
     */
    @Override
    public String getApiGen() {
        return "ApiGen";
    }

    /**
     * Forwards the call, then enriches the backend body with stored case rows. For each extension
     * it builds a SELECT from business-key values found in the response body, runs it, and merges
     * the rows under the extension's caseObjectName path. Extensions run in list order on the same
     * body map, so an extension's key paths can see rows merged by an earlier extension. The body
     * is returned as JSON.
     */
    @Override
    @AllowAnonymous
    public String get(Map<String, String> headers, Map<String, Object> messageBody) throws Exception {
        log.info("Get : Start request with headers: " + gson.toJson(headers));
        log.info("Get : Request body: " + gson.toJson(messageBody));

        Map<String, Object> response = forward(headers, messageBody);

        // 从forward响应中获取snapshot
        DigiServiceSnapshot snapshot = (DigiServiceSnapshot) response.get("snapshot");
        // The cast relies on forward always putting the snapshot into its result.
        String apiName = snapshot.getApiName();

        // 通过 apiName 获取配置信息
        Map<String, Object> configInfo = apiConfigManageService.findByApiName(apiName);
        // With no configuration the body is returned as is. It is null when the backend sent an
        // empty entity, because Gson returns null for empty input, and then the std_data error
        // envelope is returned instead.
        if (configInfo == null) {
            log.warn("Get : 未找到 API 配置，apiName: " + apiName);
            // 返回原始响应
            Map<String, Object> responseBody = (Map<String, Object>) response.get("body");
            return objectMapper.writeValueAsString(responseBody != null ? responseBody :
                    createErrorResponse("responseBody 为空"));
        }
        log.info("Get : Start process uc with configInfo: " + gson.toJson(configInfo));
        // The configuration map is expected to hold an ApiConfig under "config"; the extension
        // list may be null, which skips all enrichment.
        ApiConfig config = (ApiConfig) configInfo.get("config");
        List<ExtensionInfo> extensionInfoList = config.getExtensionInfo();
        // 获取响应体
        Map<String, Object> responseBody = (Map<String, Object>) response.get("body");
        // 处理扩展信息
        if (extensionInfoList != null) {
            for (ExtensionInfo extensionInfo : extensionInfoList) {
                String caseTableName = extensionInfo.getCaseTableName();
                String caseObjectPath = extensionInfo.getCaseObjectName();
                List<Map<String, String>> busIdsConfig = extensionInfo.getBusIds();
                String mappingPolicy = extensionInfo.getMappingPolicy();
                // 构建查询SQL
                List<Object> queryParams = new ArrayList<>();
                // queryParams is filled by buildCaseTableQuery in the same order as the "?"
                // placeholders it writes.
                String sql = buildCaseTableQuery(caseTableName, busIdsConfig, responseBody, messageBody,
                        mappingPolicy, queryParams);
                // A null SQL means no business-key mapping or no key value was found, so the
                // extension is skipped and never selects the whole table.
                if (sql != null) {
                    // 执行查询
                    List<Map<String, Object>> caseData = genericDao.select(sql, queryParams.toArray());
                    // 合并数据到响应中
                    mergeCaseDataIntoResponse(responseBody, caseObjectPath, caseData);
                }
            }
        }

        log.info("Get : Process uc completed with response: " + gson.toJson(responseBody));
        // responseBody now includes the merged case rows, because mergeCaseDataIntoResponse
        // changes it in place.
        return objectMapper.writeValueAsString(responseBody);
    }

    /**
     * Forwards the call, then stores case rows taken from the request body into each extension's
     * table. Runs inside a Seata global transaction, so an exception from any insert, such as an
     * invalid column name, leaves this method and ends the transaction's database work with a
     * rollback. The backend body is returned without changes.
     */
    @Override
    @GlobalTransactional
    @AllowAnonymous
    public String create(Map<String, String> headers, Map<String, Object> messageBody) throws Exception {
        log.info("Create : Start request with headers: " + gson.toJson(headers));
        log.info("Create : Request body: " + gson.toJson(messageBody));

        // 1. 转发原始请求
        Map<String, Object> response = forward(headers, messageBody);

        // 2. 获取配置信息
        DigiServiceSnapshot snapshot = (DigiServiceSnapshot) response.get("snapshot");
        String apiName = snapshot.getApiName();

        Map<String, Object> configInfo = apiConfigManageService.findByApiName(apiName);
        if (configInfo == null) {
            // No configuration means nothing is persisted; only the backend body, or the error
            // envelope, is returned.
            log.warn("Create : 未找到 API 配置，apiName: " + apiName);
            Map<String, Object> responseBody = (Map<String, Object>) response.get("body");
            return objectMapper.writeValueAsString(responseBody != null ? responseBody :
                    createErrorResponse("responseBody 为空"));
        }
        log.info("Create : Start process uc with configInfo: " + gson.toJson(configInfo));
        ApiConfig config = (ApiConfig) configInfo.get("config");
        List<ExtensionInfo> extensionInfoList = config.getExtensionInfo();

        // 3. 处理扩展信息
        if (extensionInfoList != null) {
            // Each extension inserts the rows found at caseObjectName inside the request body.
            // Business-key columns are filled from the request or the response depending on
            // mappingPolicy.
            for (ExtensionInfo extensionInfo : extensionInfoList) {
                String caseTableName = extensionInfo.getCaseTableName();
                String caseObjectPath = extensionInfo.getCaseObjectName();
                List<Map<String, String>> busIdsConfig = extensionInfo.getBusIds();
                String mappingPolicy = extensionInfo.getMappingPolicy();

                // 获取响应数据作为上下文
                Map<String, Object> responseBody = (Map<String, Object>) response.get("body");

                // 处理并持久化数据
                processAndInsertCaseData(
                        messageBody,
                        responseBody,
                        caseTableName,
                        caseObjectPath,
                        busIdsConfig,
                        mappingPolicy
                );
            }
        }

        // 4. 返回最终响应
        Map<String, Object> responseBody = (Map<String, Object>) response.get("body");
        // Inserts do not alter the response body, so this is exactly what the backend returned.
        log.info("Create : Process uc completed with response: " + gson.toJson(responseBody));
        return objectMapper.writeValueAsString(responseBody);
    }

    /**
     * Forwards the call, then deletes the case rows whose business-key columns match values taken
     * from the source that mappingPolicy selects. Runs in a global transaction, so a failing
     * delete ends it with a rollback. The backend body is returned as it came.
     */
    @Override
    @GlobalTransactional
    @AllowAnonymous
    public String delete(Map<String, String> headers, Map<String, Object> messageBody) throws Exception {
        log.info("Delete : Start request with headers: " + gson.toJson(headers));
        log.info("Delete : Request body: " + gson.toJson(messageBody));

        Map<String, Object> response = forward(headers, messageBody);
        DigiServiceSnapshot snapshot = (DigiServiceSnapshot) response.get("snapshot");
        String apiName = snapshot.getApiName();

        Map<String, Object> configInfo = apiConfigManageService.findByApiName(apiName);
        if (configInfo == null) {
            log.warn("Delete : 未找到 API 配置，apiName: " + apiName);
            Map<String, Object> responseBody = (Map<String, Object>) response.get("body");
            return objectMapper.writeValueAsString(responseBody != null ? responseBody : createErrorResponse("responseBody 为空"));
        }

        log.info("Delete : Start process uc with configInfo: " + gson.toJson(configInfo));
        ApiConfig config = (ApiConfig) configInfo.get("config");
        List<ExtensionInfo> extensionInfoList = config.getExtensionInfo();
        Map<String, Object> responseBody = (Map<String, Object>) response.get("body");

        if (extensionInfoList != null) {
            for (ExtensionInfo extensionInfo : extensionInfoList) {
                String caseTableName = extensionInfo.getCaseTableName();
                List<Map<String, String>> busIdsConfig = extensionInfo.getBusIds();
                String mappingPolicy = extensionInfo.getMappingPolicy();

                List<Object> deleteParams = new ArrayList<>();
                // deleteParams receives the key values in placeholder order; a null SQL means
                // there was no usable key, so the table is not touched.
                String deleteSql = buildDeleteSql(caseTableName, busIdsConfig, responseBody, messageBody, mappingPolicy,
                        deleteParams);
                if (deleteSql != null) {
                    // The affected row count is not checked; deleting zero rows is not an error
                    // here.
                    genericDao.update(deleteSql, deleteParams.toArray());
                    log.info("Delete : Executed delete SQL: " + deleteSql);
                }
            }
        }

        log.info("Delete : Process uc completed with response: " + gson.toJson(responseBody));
        return objectMapper.writeValueAsString(responseBody);
    }

    /**
     * Replaces case rows: for each extension it first deletes the rows matched by business keys,
     * then inserts the rows found at caseObjectName in the request body. Both steps run in one
     * global transaction, so a failed insert also ends the transaction holding the earlier deletes
     * with a rollback.
     */
    @Override
    @GlobalTransactional
    @AllowAnonymous
    public String update(Map<String, String> headers, Map<String, Object> messageBody) throws Exception {
        log.info("Update : Start request with headers: " + gson.toJson(headers));
        log.info("Update : Request body: " + gson.toJson(messageBody));

        Map<String, Object> response = forward(headers, messageBody);
        DigiServiceSnapshot snapshot = (DigiServiceSnapshot) response.get("snapshot");

        String apiName = snapshot.getApiName();
        Map<String, Object> configInfo = apiConfigManageService.findByApiName(apiName);
        if (configInfo == null) {
            log.warn("Update : 未找到 API 配置，apiName: " + apiName);
            Map<String, Object> responseBody = (Map<String, Object>) response.get("body");
            return objectMapper.writeValueAsString(responseBody != null ? responseBody :
                    createErrorResponse("responseBody 为空"));
        }
        log.info("Update : Start process uc with configInfo: " + gson.toJson(configInfo));

        ApiConfig config = (ApiConfig) configInfo.get("config");
        List<ExtensionInfo> extensionInfoList = config.getExtensionInfo();
        Map<String, Object> responseBody = (Map<String, Object>) response.get("body");

        if (extensionInfoList != null) {
            for (ExtensionInfo extensionInfo : extensionInfoList) {
                String caseTableName = extensionInfo.getCaseTableName();
                String caseObjectPath = extensionInfo.getCaseObjectName();
                List<Map<String, String>> busIdsConfig = extensionInfo.getBusIds();
                String mappingPolicy = extensionInfo.getMappingPolicy();

                // 先删除旧数据
                deleteRelatedRecords(caseTableName, busIdsConfig, responseBody, messageBody, mappingPolicy);

                // 再插入新数据
                List<Object> caseDataObjects = getValueFromPath(messageBody, caseObjectPath);
                // getValueFromPath returns an empty list when nothing is found, never null. Each
                // value found is either one row (a Map) or a list of rows, and any other value is
                // ignored.
                if (!caseDataObjects.isEmpty()) {
                    for (Object obj : caseDataObjects) {
                        if (obj instanceof Map) {
                            Map<String, Object> caseData = (Map<String, Object>) obj;
                            insertCaseRecord(caseTableName, caseData, busIdsConfig, responseBody, messageBody, mappingPolicy);
                        } else if (obj instanceof List) {
                            // Every element of a found list is taken as one row map and inserted
                            // in turn.
                            List<Map<String, Object>> caseDataList = (List<Map<String, Object>>) obj;
                            for (Map<String, Object> caseData : caseDataList) {
                                insertCaseRecord(caseTableName, caseData, busIdsConfig, responseBody, messageBody, mappingPolicy);
                            }
                        }
                    }
                }
            }
        }

        log.info("Update : Process uc completed with response: " + gson.toJson(responseBody));
        return objectMapper.writeValueAsString(responseBody);
    }

    // 根据映射策略选择数据源
    private Map<String, Object> selectDataSource(Map<String, Object> responseData,
                                               Map<String, Object> requestData,
                                               String mappingPolicy) {
        // A case-insensitive "request" picks the request body; any other value, including null,
        // picks the response. For example "REQUEST" gives the request, while "resp" or null gives
        // the response.
        if ("request".equalsIgnoreCase(mappingPolicy)) {
            return requestData;
        }
        return responseData; // 默认使用response
    }

    // 删除相关记录的方法
    private void deleteRelatedRecords(String tableName,
                                    List<Map<String, String>> busIdsConfig,
                                    Map<String, Object> responseData,
                                    Map<String, Object> requestData,
                                    String mappingPolicy) {
        // When buildDeleteSql finds no key value it returns null and nothing is deleted, but
        // update still goes on to insert, so the new rows are added next to any old ones.
        List<Object> deleteParams = new ArrayList<>();
        String deleteSql = buildDeleteSql(tableName, busIdsConfig, responseData, requestData, mappingPolicy,
                deleteParams);
        if (deleteSql != null) {
            int deletedCount = genericDao.update(deleteSql, deleteParams.toArray());
            // The deleted count is only logged; zero rows is accepted.
            log.info("Update : 已删除表 " + tableName + " 中的 " + deletedCount + " 条记录");
        }
    }

    /**
     * Walks caseObjectPath through the request body in the same way as getValueFromPath, then
     * inserts each row found. The method returns silently as soon as a path segment matches
     * nothing. Any exception, including a null path, is rethrown as a RuntimeException, which
     * create lets propagate.
     */
    private void processAndInsertCaseData(
            Map<String, Object> requestBody,
            Map<String, Object> responseData,
            String caseTableName,
            String caseObjectPath,
            List<Map<String, String>> busIdsConfig,
            String mappingPolicy) {

        try {
            // 1. 解析caseObjectPath路径
            String[] pathParts = caseObjectPath.split("\\.");

            // 2. 遍历路径获取数据对象
            List<Object> currentObjects = new ArrayList<>();
            // The walk always starts from the request body, even when mappingPolicy says the
            // business keys come from the response.
            currentObjects.add(requestBody); // 初始对象列表只包含requestBody

            for (String part : pathParts) {
                List<Object> nextObjects = new ArrayList<>();

                for (Object obj : currentObjects) {
                    if (obj instanceof Map) {
                        Map<?, ?> map = (Map<?, ?>) obj;
                        Object value = map.get(part);
                        if (value != null) {
                            nextObjects.add(value);
                        }
                    } else if (obj instanceof List) {
                        // A list is expanded one level: each map element contributes its value for
                        // this segment. For example, {"a":[{"b":1},{"b":2}]} with path "a.b" gives
                        // [[{b:1},{b:2}]] after "a" and [1,2] after "b".
                        List<?> list = (List<?>) obj;
                        for (Object item : list) {
                            if (item instanceof Map) {
                                Map<?, ?> itemMap = (Map<?, ?>) item;
                                Object value = itemMap.get(part);
                                if (value != null) {
                                    nextObjects.add(value);
                                }
                            }
                        }
                    }
                }

                // An empty level means the path does not exist, so no rows are inserted for this
                // extension.
                if (nextObjects.isEmpty()) {
                    return;
                }
                currentObjects = nextObjects;
            }

            // 3. 处理最终的数据对象
            for (Object obj : currentObjects) {
                // A final list gives one row per map element, and non-map elements are skipped; a
                // final map is a single row.
                if (obj instanceof List) {
                    List<?> dataList = (List<?>) obj;
                    for (Object dataItem : dataList) {
                        if (dataItem instanceof Map) {
                            Map<String, Object> dataMap = (Map<String, Object>) dataItem;
                            insertCaseRecord(caseTableName, dataMap, busIdsConfig, responseData, requestBody, mappingPolicy);
                        }
                    }
                } else if (obj instanceof Map) {
                    Map<String, Object> dataMap = (Map<String, Object>) obj;
                    insertCaseRecord(caseTableName, dataMap, busIdsConfig, responseData, requestBody, mappingPolicy);
                }
            }

        } catch (Exception e) {
            log.error("Error processing case data for table " + caseTableName, e);
            throw new RuntimeException("Failed to process case data", e);
        }
    }

    /**
     * Builds one row map and runs an INSERT with its values as placeholders. The map gets a
     * generated "id", then the business-key columns from the selected data source, then the
     * remaining fields of the row data. Column order follows HashMap iteration order, and the
     * INSERT and the params stay aligned because both are built in a single pass.
     */
    private void insertCaseRecord(String tableName,
                                Map<String, Object> data,
                                List<Map<String, String>> busIdsConfig,
                                Map<String, Object> responseData,
                                Map<String, Object> requestData,
                                String mappingPolicy) {

        // 1. 生成UUID
        Map<String, Object> insertData = new HashMap<>();
        // A later "id" key in the row data that is not a business-key column overwrites this
        // generated value.
        insertData.put("id", UUID.randomUUID().toString());

        // 2. 选择数据源并处理业务字段映射
        Map<String, Object> dataSource = selectDataSource(responseData, requestData, mappingPolicy);
        // Each map entry maps a source path (the key) to a target column (the value), for example
        // {"std_data.parameter.order_no":"order_no"}. A null busIdsConfig throws here.
        for (Map<String, String> busId : busIdsConfig) {
            for (Map.Entry<String, String> entry : busId.entrySet()) {
                String sourcePath = entry.getKey();
                String targetColumn = entry.getValue();

                List<Object> value = getValueFromPath(dataSource, sourcePath);
                if (value != null && !value.isEmpty()) {
                    // Only the first value is used when a path fans out. For example, a path that
                    // resolves to [A1,A2] stores A1.
                    insertData.put(targetColumn, value.get(0));
                } else {
                    // A missing key value is only logged, and the column is left out of the INSERT
                    // instead of being set to null.
                    log.error("Failed to find value for path: " + sourcePath + " in data source" + dataSource);
                }
            }
        }

        // 3. 添加其他直接映射的字段（排除已经映射为业务主键的字段）
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            // 跳过已经作为业务主键处理的字段
            if (!isBusinessKeyColumn(key, busIdsConfig)) {
                // Row-data keys become column names, so they are checked against COLUMN_NAME. Keys
                // named like a business-key column are skipped, so the value from the data source
                // wins.
                insertData.put(requireColumnName(key), entry.getValue());
            }
        }

        // 4. 构建并执行INSERT SQL
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableName).append(" (");
        // The column list and the VALUES list grow side by side, so the nth column always pairs
        // with the nth "?" and the nth param.
        StringBuilder values = new StringBuilder(") VALUES (");
        List<Object> params = new ArrayList<>();

        boolean first = true;
        for (Map.Entry<String, Object> entry : insertData.entrySet()) {
            if (!first) {
                sql.append(", ");
                values.append(", ");
            }
            sql.append(entry.getKey());
            values.append("?");
            params.add(entry.getValue());
            first = false;
        }

        // For example, a row map {id, order_no, qty} gives "INSERT INTO t (id, order_no, qty)
        // VALUES (?, ?, ?)", with the columns in the map's own order.
        sql.append(values).append(")");

        genericDao.update(sql.toString(), params.toArray());
    }

    // 校验字段名是否为合法的列名标识符
    private static String requireColumnName(String column) {
        // Rejects null and any name that is not a plain identifier with an
        // IllegalArgumentException, before the name reaches the SQL text.
        if (column == null || !COLUMN_NAME.matcher(column).matches()) {
            throw new IllegalArgumentException("Invalid column name: " + column);
        }
        return column;
    }

    // 检查字段是否是业务主键
    private boolean isBusinessKeyColumn(String column, List<Map<String, String>> busIdsConfig) {
        // Compares against the target column names (the map values), not the source paths, using
        // exact case-sensitive equality.
        for (Map<String, String> busId : busIdsConfig) {
            for (String value : busId.values()) {
                if (value.equals(column)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resolves a dot-separated path into every value it reaches. At each segment a map yields its
     * value for that key, and a list yields the value from each of its map elements. Nulls and
     * non-map items are dropped. Returns an immutable empty list as soon as a segment yields
     * nothing, and never returns null.
     */
    private List<Object> getValueFromPath(Map<String, Object> data, String path) {
        String[] parts = path.split("\\.");

        // 使用两个列表来管理当前值
        List<Object> currentObjects = new ArrayList<>();
        // A null data map is neither a Map nor a List, so the first segment yields nothing and the
        // result is empty.
        currentObjects.add(data);

        for (String part : parts) {
            List<Object> nextObjects = new ArrayList<>();

            for (Object current : currentObjects) {
                if (current instanceof Map) {
                    Object value = ((Map<?, ?>) current).get(part);
                    if (value != null) {
                        nextObjects.add(value);
                    }
                } else if (current instanceof List) {
                    // 如果当前是列表,尝试获取每个元素的对应字段
                    for (Object item : (List<?>) current) {
                        if (item instanceof Map) {
                            Object value = ((Map<?, ?>) item).get(part);
                            if (value != null) {
                                nextObjects.add(value);
                            }
                        }
                    }
                }
            }

            if (nextObjects.isEmpty()) {
                return Collections.emptyList();
            }

            currentObjects = nextObjects;
        }

        return currentObjects;
    }

    private HttpPost getHttpPost(Map<String, String> headers, Map<String, Object> messageBody, DigiServiceSnapshot snapshot) {
        // 根据apiName查询服务名称
        Map<String, Object> configInfo = apiConfigManageService.findByApiName(snapshot.getApiName());
        String serviceName;
        if (configInfo != null) {
            ApiInfo apiInfo = (ApiInfo) configInfo.get("apiInfo");
            serviceName = apiInfo.getProd();
        } else {
            serviceName = snapshot.getStandardService();
        }
        // httpPost 转发
        String uri = "http://" + serviceName + "/eai";
        HttpPost httpPost = new HttpPost(uri);

        // 开启负载均衡
        DWLoadBalanceUtils.setLoadBalanceFlag(true);

        // 创建新的 digiService JSON 对象
        ObjectNode updatedDigiService = objectMapper.createObjectNode();
        // Field order from the original header is kept. For example,
        // {"name":"a","prod":"X","ip":"1"} with ApiInfo(apiName "b", prod "Y") becomes
        // {"name":"b","prod":"Y","ip":"1"}. Without a configuration every field is copied
        // unchanged.
        snapshot.getDigiServiceJson().fields().forEachRemaining(field -> {
            String fieldName = field.getKey();
            if ("name".equals(fieldName) && configInfo != null) {
                // 当 configInfo 不为空且字段名称为 name 时，替换为 apiInfo.getApiName()
                ApiInfo apiInfo = (ApiInfo) configInfo.get("apiInfo");
                updatedDigiService.put(fieldName, apiInfo.getApiName());
            } else if ("prod".equals(fieldName) && configInfo != null) {
                // 当 configInfo 不为空且字段名称为 prod 时，替换为 apiInfo.getProd()
                ApiInfo apiInfo = (ApiInfo) configInfo.get("apiInfo");
                updatedDigiService.put(fieldName, apiInfo.getProd());
            } else {
                // 保持其他字段不变
                updatedDigiService.set(fieldName, field.getValue());
            }
        });

        // 将更新后的 digi-service 添加到请求头中
        headers.put("digi-service", updatedDigiService.toString());

        //指定请求头
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // The entity sets its own length, and Apache HttpClient refuses to send a request that
            // already carries a Content-Length header.
            if (!"Content-Length".equalsIgnoreCase(entry.getKey())) { // 排除 Content-Length
                httpPost.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // 转换messageBody为JSON请求体
        String jsonBody = gson.toJson(messageBody);
        // The body is sent as UTF-8 JSON; Gson turns a null messageBody into the text "null".
        StringEntity entity = new StringEntity(jsonBody, "UTF-8");
        entity.setContentType("application/json");
        httpPost.setEntity(entity);
        return httpPost;
    }

    /**
     * Reads the whole entity as UTF-8 and parses it into a Map with Gson, so numbers come back as
     * Double. A reply that is not a JSON object makes parsing throw, and forward then wraps the
     * error. The result is a HashMap so that forward can add the snapshot to it.
     */
    private Map<String, Object> handleResponse(HttpResponse response) throws Exception {

        int statusCode = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();

        // 读取响应体内容
        String responseBody = EntityUtils.toString(entity, "UTF-8");

        // 构建统一的返回结构
        Map<String, Object> result = new HashMap<>();
        result.put("statusCode", statusCode);
        result.put("headers", convertHeaders(response.getAllHeaders()));

        // 解析响应体
        result.put("body", gson.fromJson(responseBody, Map.class));

        return result;
    }

    /**
     * If a header name repeats, the last value wins, because each put replaces the earlier one.
     */
    private Map<String, String> convertHeaders(Header[] headers) {
        Map<String, String> headerMap = new HashMap<>();
        for (Header header : headers) {
            headerMap.put(header.getName(), header.getValue());
        }
        return headerMap;
    }

    // 构建查询SQL，条件值以占位符形式写入 params
    private String buildCaseTableQuery(String caseTableName,
                                       List<Map<String, String>> busIdsConfig,
                                       Map<String, Object> responseData,
                                       Map<String, Object> requestData,
                                       String mappingPolicy,
                                       List<Object> params) {
        // Builds a SELECT with one "column IN (?,...)" clause per mapping whose path resolves to
        // at least one value in responseData; mappings with no values add no clause. For example,
        // values [A1,A2] for column order_no add " AND order_no IN (?,?)" and params [A1,A2].
        // Returns null when the configuration is empty or no values were found.
        if (busIdsConfig == null || busIdsConfig.isEmpty()) {
            log.warn("表 " + caseTableName + " 的业务主键配置无效");
            return null;
        }

        StringBuilder sql = new StringBuilder("SELECT * FROM ")
                .append(caseTableName)
                .append(" WHERE 1=1");

        for (Map<String, String> busId : busIdsConfig) {
            for (Map.Entry<String, String> entry : busId.entrySet()) {
                String sourcePath = entry.getKey();
                String targetColumn = entry.getValue();

                // 查询条件取自响应数据
                List<Object> values = getValueFromPath(responseData, sourcePath);
                if (!values.isEmpty()) {
                    sql.append(" AND ").append(targetColumn).append(" IN (");
                    for (int i = 0; i < values.size(); i++) {
                        if (i > 0) {
                            sql.append(",");
                        }
                        sql.append("?");
                        params.add(values.get(i));
                    }
                    sql.append(")");
                }
            }
        }

        // 没有任何业务主键条件时不生成SQL，以免作用于整张表
        if (params.isEmpty()) {
            log.warn("未找到业务主键的值，跳过表 " + caseTableName);
            return null;
        }

        return sql.toString();
    }

    /**
     * Merges selected rows into the response at path. The last segment is the target field, and
     * the earlier segments locate the parent objects. A map parent gets the rows set when the
     * field is absent; an existing list is upserted row by row; an existing map is overlaid with
     * the first row; any other value is replaced. When the parent path reaches a list, each map
     * element in it is merged the same way.
     */
    private void mergeCaseDataIntoResponse(Map<String, Object> responseData,
                                           String path,
                                           List<Map<String, Object>> caseData) {
        // No rows means the response stays exactly as the backend sent it.
        if (caseData == null || caseData.isEmpty()) {
            return;
        }

        String[] pathParts = path.split("\\.");
        // For example, "std_data.parameter.items" gives the target field "items" and the parent
        // path "std_data.parameter".
        String targetField = pathParts[pathParts.length - 1];

        // 构建父路径
        StringBuilder parentPath = new StringBuilder();
        for (int i = 0; i < pathParts.length - 1; i++) {
            if (i > 0) parentPath.append(".");
            parentPath.append(pathParts[i]);
        }

        // 获取父对象，单段路径的父对象是响应本身
        List<Object> parentObjects = pathParts.length > 1 ? getValueFromPath(responseData, parentPath.toString())
                : Collections.singletonList(responseData);
        // A parent path that resolves to nothing ends the merge, and the rows are dropped.
        if (parentObjects.isEmpty()) {
            log.warn("父路径未找到: " + parentPath);
            return;
        }

        // 合并数据到每个父对象
        for (Object parentObj : parentObjects) {
            if (parentObj instanceof Map) {
                Map<String, Object> parentMap = (Map<String, Object>) parentObj;

                // 如果已存在字段，需要遍历合并
                if (parentMap.containsKey(targetField)) {
                    Object existingValue = parentMap.get(targetField);

                    // 如果现有值是列表
                    if (existingValue instanceof List) {
                        // A row matched by isMatchingRecord takes all new values with putAll; an
                        // unmatched row is appended as a copy.
                        List<Map<String, Object>> existingList = (List<Map<String, Object>>) existingValue;

                        // 遍历caseData并合并到现有数据
                        for (Map<String, Object> newData : caseData) {
                            boolean merged = false;

                            // 查找匹配的现有数据项
                            for (Map<String, Object> existing : existingList) {
                                if (isMatchingRecord(existing, newData)) {
                                    // 合并数据，确保新数据的值覆盖旧数据
                                    existing.putAll(newData);
                                    merged = true;
                                    break;
                                }
                            }

                            // 如果没有找到匹配项，添加到列表中
                            if (!merged) {
                                // Copying keeps the same caseData row from being shared by several
                                // parents that take it.
                                existingList.add(new HashMap<>(newData));
                            }
                        }
                    }
                    // 如果现有值是单个对象
                    else if (existingValue instanceof Map) {
                        Map<String, Object> existingMap = (Map<String, Object>) existingValue;

                        // 确保新数据的值覆盖旧数据
                        if (!caseData.isEmpty()) {
                            // A single-object target keeps only the first row's values; the other
                            // rows are not added.
                            existingMap.putAll(caseData.get(0));
                        }
                    }
                    // 如果现有值是其他类型（如基本类型），直接覆盖
                    else {
                        // The caseData list itself is stored here, not a copy, so parents that
                        // take this branch hold the same list.
                        parentMap.put(targetField, caseData);
                    }
                } else {
                    // 如果不存在字段，直接添加
                    parentMap.put(targetField, caseData);
                }
            } else if (parentObj instanceof List) {
                List<Map<String, Object>> parentList = (List<Map<String, Object>>) parentObj;

                // 对每个父对象分别处理caseData的合并
                for (Map<String, Object> parentItem : parentList) {
                    // 如果父项中不存在该字段，直接添加
                    if (!parentItem.containsKey(targetField)) {
                        // Each parent item gets its own copy of the list, so later upserts into
                        // one item do not show up in the others.
                        parentItem.put(targetField, new ArrayList<>(caseData));
                        continue;
                    }

                    // 如果存在字段，需要合并
                    Object existingValue = parentItem.get(targetField);

                    if (existingValue instanceof List) {
                        // 列表类型的合并
                        List<Map<String, Object>> existingList = (List<Map<String, Object>>) existingValue;
                        for (Map<String, Object> caseItem : caseData) {
                            boolean matched = false;
                            // 查找匹配项
                            for (Map<String, Object> existing : existingList) {
                                if (isMatchingRecord(existing, caseItem)) {
                                    existing.putAll(caseItem);
                                    matched = true;
                                    break;
                                }
                            }
                            // 没有匹配则添加
                            if (!matched) {
                                existingList.add(new HashMap<>(caseItem));
                            }
                        }
                    } else if (existingValue instanceof Map) {
                        // 当前项是Map，尝试与caseData合并
                        Map<String, Object> existingMap = (Map<String, Object>) existingValue;
                        // 创建一个新列表包含原有Map和所有caseData项
                        List<Map<String, Object>> newList = new ArrayList<>();
                        // An existing single map is turned into a list holding copies of it and of
                        // every row; no matching is done here, unlike the list case.
                        newList.add(new HashMap<>(existingMap));
                        for (Map<String, Object> caseItem : caseData) {
                            newList.add(new HashMap<>(caseItem));
                        }
                        parentItem.put(targetField, newList);
                    } else {
                        // 其他类型值，升级为列表进行存储
                        parentItem.put(targetField, new ArrayList<>(caseData));
                    }
                }
            }
        }
    }

    // 判断两条记录是否匹配
    private boolean isMatchingRecord(Map<String, Object> existing, Map<String, Object> newData) {
        // 两条记录至少有一个共有字段，且共有的字段必须相等
        boolean shared = false;
        // Two records match only if they share at least one key and every shared key holds equal
        // values. For example, existing {id:1,qty:2} and new {id:1,name:"x"} match on id, while
        // new {id:1,qty:3} does not match. Equality depends on type: Gson's Double 1.0 is not
        // equal to Integer 1.
        for (Map.Entry<String, Object> entry : newData.entrySet()) {
            String key = entry.getKey();
            if (existing.containsKey(key)) {
                if (!Objects.equals(existing.get(key), entry.getValue())) {
                    return false;
                }
                shared = true;
            }
        }
        return shared;
    }

    /**
     * Builds {"std_data":{"execution":{"code":"500","description":message}}}, where the code is
     * the string "500".
     */
    private Map<String, Object> createErrorResponse(String message) {
        Map<String, Object> response = new HashMap<>();
        Map<String, Object> stdData = new HashMap<>();
        Map<String, Object> execution = new HashMap<>();
        execution.put("code", "500");
        execution.put("description", message);
        stdData.put("execution", execution);
        response.put("std_data", stdData);
        return response;
    }

    // 构建删除SQL，条件值以占位符形式写入 params
    private String buildDeleteSql(String caseTableName,
            List<Map<String, String>> busIdsConfig,
            Map<String, Object> responseData,
            Map<String, Object> requestData,
            String mappingPolicy,
            List<Object> params) {
        // Has the same shape as buildCaseTableQuery, but the key values come from the source that
        // mappingPolicy picks, and the statement is a DELETE. Returns null for an empty
        // configuration or when no key values exist, so it never deletes the whole table.
        if (busIdsConfig == null || busIdsConfig.isEmpty()) {
            log.warn("表 " + caseTableName + " 的业务主键配置无效");
            return null;
        }

        // 选择数据源
        Map<String, Object> dataSource = selectDataSource(responseData, requestData, mappingPolicy);

        StringBuilder sql = new StringBuilder("DELETE FROM ")
                .append(caseTableName)
                .append(" WHERE 1=1");

        for (Map<String, String> busId : busIdsConfig) {
            for (Map.Entry<String, String> entry : busId.entrySet()) {
                String sourcePath = entry.getKey();
                String targetColumn = entry.getValue();

                List<Object> values = getValueFromPath(dataSource, sourcePath);
                // Every value a path reaches goes into the IN list, so a fanned-out path deletes
                // rows for all matching keys.
                if (!values.isEmpty()) {
                    sql.append(" AND ").append(targetColumn).append(" IN (");
                    for (int i = 0; i < values.size(); i++) {
                        if (i > 0) {
                            sql.append(",");
                        }
                        sql.append("?");
                        params.add(values.get(i));
                    }
                    sql.append(")");
                }
            }
        }

        // 没有任何业务主键条件时不生成SQL，以免作用于整张表
        if (params.isEmpty()) {
            log.warn("未找到业务主键的值，跳过表 " + caseTableName);
            return null;
        }

        return sql.toString();
    }

    // 按业务主键更新记录
    private void updateCaseRecord(String tableName,
            Map<String, Object> data,
            List<Map<String, String>> busIdsConfig,
            Map<String, Object> responseData,
            Map<String, Object> requestData,
            String mappingPolicy) {

        // 构建UPDATE语句
        StringBuilder sql = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
        // params holds the SET values first and the WHERE values after them, in the same order as
        // the placeholders.
        List<Object> params = new ArrayList<>();

        // 添加要更新的字段
        boolean firstSet = true;
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            // 跳过业务主键字段
            if (!isBusinessKeyColumn(key, busIdsConfig)) {
                if (!firstSet) {
                    sql.append(", ");
                }
                // SET column names come from row-data keys and are checked by requireColumnName;
                // business-key columns are left out of SET.
                sql.append(requireColumnName(key)).append(" = ?");
                params.add(entry.getValue());
                firstSet = false;
            }
        }

        // 选择数据源并添加WHERE条件
        Map<String, Object> dataSource = selectDataSource(responseData, requestData, mappingPolicy);
        sql.append(" WHERE 1=1");
        // Marks where the SET values end, so the code can tell later whether any WHERE value was
        // added.
        int setParamCount = params.size();

        for (Map<String, String> busId : busIdsConfig) {
            for (Map.Entry<String, String> entry : busId.entrySet()) {
                String sourcePath = entry.getKey();
                String targetColumn = entry.getValue();

                List<Object> values = getValueFromPath(dataSource, sourcePath);
                if (!values.isEmpty()) {
                    // Matches on the first resolved value only, using "=", unlike the IN lists in
                    // DELETE and SELECT.
                    sql.append(" AND ").append(targetColumn).append(" = ?");
                    params.add(values.get(0));
                }
            }
        }

        // No key value means the WHERE clause holds only "1=1", so the update is skipped instead
        // of touching every row.
        if (params.size() == setParamCount) {
            log.warn("未找到业务主键的值，跳过表 " + tableName);
            return;
        }

        String finalSql = sql.toString();
        log.info("Executing update SQL: " + finalSql);

        // 执行更新
        int updated = genericDao.update(finalSql, params.toArray());
        log.info("Updated " + updated + " records in table " + tableName);
    }


}
