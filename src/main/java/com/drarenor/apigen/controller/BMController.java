/*
 * Mock endpoints under /bm-mock that answer with a std_data envelope holding an execution block
 * and a parameter block. work-create returns one generated work-order number for each item in the
 * request's wo_data. work-get ignores its request and returns one fixed sample work order with one
 * detail line and one demand line.
 */
package com.drarenor.apigen.controller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/bm-mock")
public class BMController {

	/**
	 * Expects std_data.parameter.wo_data to be a list. The items' contents are never read; only
	 * their count matters. Example: three items yield three entries, each holding only wo_no.
	 */
	@PostMapping("/work-create")
	public Map<String, Object> workCreate(@RequestBody Map<String, Object> request) {
		Map<String, Object> response = new HashMap<>();
		Map<String, Object> stdData = new HashMap<>();
		Map<String, Object> execution = new HashMap<>();
		Map<String, Object> parameter = new HashMap<>();
		List<Map<String, Object>> woData = new ArrayList<>();

		try {
			// Get request std_data and parameter
			Map<String, Object> requestStdData = (Map<String, Object>) request.get("std_data");
			Map<String, Object> requestParameter = (Map<String, Object>) requestStdData.get("parameter");
			List<Map<String, Object>> requestWoData = (List<Map<String, Object>>) requestParameter.get("wo_data");

			// Process each work order
			for (Map<String, Object> requestWoItem : requestWoData) {
				// Generate work order number
				String woNo = generateWoNo();

				// Create response work order data
				Map<String, Object> woItem = new HashMap<>();
				woItem.put("wo_no", woNo);
				woData.add(woItem);
			}

			// Set success response
			execution.put("code", "0");
			execution.put("sql_code", "0");
			execution.put("description", "工单创建成功");

		} catch (Exception e) {
			// Set error response
			execution.put("code", "E001");
			// On failure the code is E001 and sql_code is "1", and the exception message is
			// appended to the description. A null message is appended as the text "null".
			execution.put("sql_code", "1");
			execution.put("description", "工单创建失败：" + e.getMessage());
		}

		// Set parameter
		parameter.put("wo_data", woData);

		// Set response structure
		stdData.put("execution", execution);
		stdData.put("parameter", parameter);
		response.put("std_data", stdData);

		// The maps are HashMaps, so the key order in the serialized output is not fixed.
		return response;
	}

	/**
	 * A new formatter and a new Random are made on each call, and the date uses the server's
	 * default time zone. nextInt(9999)+1 gives 1 to 9999, padded to four digits; for example, a
	 * draw of 41 gives "0042", producing "WO" plus eight date digits plus "0042". The numbers are
	 * random, so two items can receive the same one.
	 */
	private String generateWoNo() {
		// Generate work order number format: WO + yyyyMMdd + 4 digit sequence
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String dateStr = dateFormat.format(new Date());
		Random random = new Random();
		String sequence = String.format("%04d", random.nextInt(9999) + 1);
		return "WO" + dateStr + sequence;
	}

	/**
	 * The request body is unused, and every call returns the same content.
	 */
	@PostMapping("/work-get")
	public Map<String, Object> workGet(@RequestBody Map<String, Object> request) {
		Map<String, Object> response = new HashMap<>();
		Map<String, Object> stdData = new HashMap<>();
		Map<String, Object> execution = new HashMap<>();
		Map<String, Object> parameter = new HashMap<>();
		List<Map<String, Object>> woData = new ArrayList<>();

		// 创建工单数据示例
		Map<String, Object> woItem = new HashMap<>();
		// Every field is a fixed literal, and dates are plain strings rather than computed values.
		// Quantities are Integers, while status and flag fields are strings.
		woItem.put("plan_start_date", "2025-02-07");
		woItem.put("plan_complete_date", "2025-02-14");
		woItem.put("earliest_start_date", "2025-02-07");
		woItem.put("latest_complete_date", "2025-02-14");
		woItem.put("workstation_no", "WS001");
		woItem.put("workstation_name", "生产线1");
		woItem.put("wo_no", "WO202502070001");
		woItem.put("doc_date", "2025-02-07");
		woItem.put("project_no", "PRJ001");
		woItem.put("project_name", "测试项目1");
		woItem.put("create_datetime", "2025-02-07 09:00:00");
		woItem.put("item_no", "ITEM001");
		woItem.put("item_name", "测试产品1");
		woItem.put("item_spec", "规格1");
		woItem.put("item_feature_spec", "特征规格1");
		woItem.put("wo_property", "正常");
		woItem.put("item_feature_no", "F001");
		woItem.put("plan_qty", 100);
		woItem.put("stock_in_qty", 0);
		woItem.put("scrap_qty", 0);
		woItem.put("damage_qty", 0);
		woItem.put("stock_in_application_qty", 0);
		woItem.put("unit_no", "PCS");
		woItem.put("unit_name", "件");
		woItem.put("production_status", "未开工");
		woItem.put("manage_status", "1");
		woItem.put("doc_type_no", "NORMAL");
		woItem.put("doc_type_name", "普通工单");
		woItem.put("category", "正常");
		woItem.put("production_control_no", "EMP001");
		woItem.put("production_control_name", "张工");
		woItem.put("is_emergency", "N");
		woItem.put("plan_lot_no", "LOT001");
		woItem.put("eoc_company_id", "COMP001");
		woItem.put("eoc_site_id", "SITE001");
		// Empty strings rather than null, so these keys still appear in the output.
		woItem.put("mother_wo_no", "");
		woItem.put("previous_wo_no", "");
		woItem.put("warehouse_no", "WH001");
		woItem.put("warehouse_name", "成品仓");
		woItem.put("bom_version", "V1.0");
		woItem.put("bom_date", "2025-02-07");
		woItem.put("plot_no", "P001");
		woItem.put("demand_doc_no", "D001");
		woItem.put("remark", "测试工单");

		// 创建工单明细数据
		List<Map<String, Object>> woDetail = new ArrayList<>();
		// demand_qty, issue_qty and unreceive_qty are separate literals; nothing derives one from
		// another, so changing one does not update the others.
		Map<String, Object> detail = new HashMap<>();
		detail.put("wo_seq", "1");
		detail.put("wo_sub_seq", "1");
		detail.put("op_no", "OP001");
		detail.put("op_name", "组装");
		detail.put("item_no", "MAT001");
		detail.put("item_name", "原材料1");
		detail.put("item_spec", "原材料规格1");
		detail.put("item_feature_no", "MF001");
		detail.put("item_feature_spec", "原材料特征规格1");
		detail.put("unit_no", "PCS");
		detail.put("unit_name", "件");
		detail.put("item_attribute", "原材料");
		detail.put("plan_picking_date", "2025-02-07");
		detail.put("feeding_mode", "直接领料");
		detail.put("demand_qty", 100);
		detail.put("issue_qty", 0);
		detail.put("unreceive_qty", 100);
		detail.put("warehouse_no", "WH002");
		detail.put("warehouse_name", "原料仓");
		detail.put("storage_spaces_no", "A-01-01");
		detail.put("storage_spaces_name", "A区01排01层");
		detail.put("plot_no", "MP001");
		detail.put("remark", "测试明细");
		woDetail.add(detail);

		woItem.put("wo_detail", woDetail);

		// 创建工单需求明细数据
		List<Map<String, Object>> woDemandDetail = new ArrayList<>();
		Map<String, Object> demandDetail = new HashMap<>();
		// demand_doc_no "D001" and demand_qty 100 repeat the values set on the parent order, again
		// as separate literals.
		demandDetail.put("demand_doc_no", "D001");
		demandDetail.put("customer_no", "CUST001");
		demandDetail.put("customer_name", "测试客户1");
		demandDetail.put("plan_delivery_date", "2025-02-14");
		demandDetail.put("demand_qty", 100);
		demandDetail.put("demand_unit_no", "PCS");
		demandDetail.put("demand_unit_name", "件");
		woDemandDetail.add(demandDetail);

		woItem.put("wo_demand_detail", woDemandDetail);

		woData.add(woItem);

		// 设置参数
		parameter.put("total_results", 1);
		parameter.put("has_next", false);
		parameter.put("wo_data", woData);

		// 设置执行状态
		execution.put("code", "0");
		execution.put("sql_code", "0");
		execution.put("description", "成功");

		// 设置响应结构
		stdData.put("execution", execution);
		stdData.put("parameter", parameter);
		response.put("std_data", stdData);

		return response;
	}
}
