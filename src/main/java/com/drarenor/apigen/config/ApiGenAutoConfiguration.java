/*
 * At startup this configuration logs the starter's version and build time. It then builds one list
 * of EAI headers and registers the whole list under "ApiGen" with the header repository. The
 * headers come from two sources, always in this order. First, each EAIService-annotated method of
 * ApiConfigService is mapped to the implementation method with the same signature. Second, each
 * stored API entry with a non-empty ucApiName is mapped, by its apiType, to one of five (Map, Map)
 * methods of ApiGenServiceImpl. The ordering annotations run it after the EAI service
 * auto-configuration and before the RESTful URL register.
 */
package com.drarenor.apigen.config;

import com.drarenor.apigen.dto.CustomDWEAIHeader;
import com.drarenor.apigen.dto.config.ApiConfig;
import com.drarenor.apigen.dto.config.ApiInfo;
import com.drarenor.apigen.service.ApiConfigManageService;
import com.drarenor.apigen.service.ApiConfigService;
import com.drarenor.apigen.service.ApiConfigServiceImpl;
import com.drarenor.apigen.service.ApiGenService;
import com.drarenor.apigen.service.ApiGenServiceImpl;
import com.drarenor.app.autoconfigure.DWEAIRestfulUrlRegisterAutoConfiguration;
import com.drarenor.app.autoconfigure.DWEAIServiceAutoConfiguration;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.app.service.eai.EAIService;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@AutoConfigureAfter(DWEAIServiceAutoConfiguration.class)
@AutoConfigureBefore(DWEAIRestfulUrlRegisterAutoConfiguration.class)
@ComponentScan("com.drarenor.apigen")
public class ApiGenAutoConfiguration {

	@Autowired
	private DWEAIHeaderRepository eaiHeaderRepository;

	@Autowired
	private ApiConfigManageService apiConfigManageService;

	private static final Log log = LogFactory.getLog(ApiGenAutoConfiguration.class);

	/**
	 * Runs once after injection. The version is printed first, so it still appears in the log even
	 * if registration throws.
	 */
	@PostConstruct
	public void init() {
		printVersionInfo();
		registerEsp();
	}

	private void registerEsp() {
		log.info("====================uc-api-gen-dap-starter register ESP======================");
		// A single list is shared by both steps and handed over in one register call, so the
		// repository receives every "ApiGen" header together. If both steps add nothing, an empty
		// list is registered.
		List<DWEAIHeader> headers = new ArrayList<>();
		// Register ApiConfigService
		registerConfig(headers);
		// Register API config details
		registerApi(headers);
		eaiHeaderRepository.register("ApiGen", headers);
	}

	/**
	 * getMethods returns public methods, inherited ones included. Methods without the EAIService
	 * annotation are skipped, and the annotation's id() becomes the service id.
	 */
	private void registerConfig(List<DWEAIHeader> headers) {
		try {
			// Register API Config Service interfaces
			Method[] interfaceMethods = ApiConfigService.class.getMethods();
			for (Method interfaceMethod : interfaceMethods) {
				EAIService eaiService = interfaceMethod.getAnnotation(EAIService.class);
				// If the implementation has no method with the same name and parameter types,
				// getMethod throws. The catch below then ends the whole loop, but headers added
				// before that point stay in the list.
				if (eaiService != null) {
					// Find corresponding implementation method in ApiConfigServiceImpl
					Method implMethod = ApiConfigServiceImpl.class
							.getMethod(interfaceMethod.getName(), interfaceMethod.getParameterTypes());

					// The header is typed with the interface class, while the method it maps is
					// the implementation's.
					CustomDWEAIHeader header = new CustomDWEAIHeader("ApiGen", eaiService.id(),
							ApiConfigService.class);
					header.addMappingMethod(implMethod, false);
					headers.add(header);
				}
			}
			log.info("=============== Registered ApiConfigService ===============================");
		} catch (Exception e) {
			// The error is logged and not rethrown, so startup continues and registerApi still
			// runs.
			log.error("Failed to register API Config methods: " + e.getMessage(), e);
			e.printStackTrace();
		}

	}

	/**
	 * Reads every stored config through getAll once, at startup. A config with a null apiList is
	 * skipped, and so is an entry whose ucApiName is null or empty.
	 */
	private void registerApi(List<DWEAIHeader> headers) {

		// Register ApiGenService SELECT from DB
		List<ApiConfig> apiConfigs = apiConfigManageService.getAll();
		for (ApiConfig config : apiConfigs) {
			if (config.getApiList() != null) {
				for (ApiInfo apiInfo : config.getApiList()) {
					// Check if ucApiName is not empty
					if (apiInfo.getUcApiName() != null && !apiInfo.getUcApiName().isEmpty()) {
						// Use ucApiName as the EAI service ID
						String eaiServiceId = apiInfo.getUcApiName();
						// Create EAI header using custom implementation
						CustomDWEAIHeader header = new CustomDWEAIHeader("ApiGen", eaiServiceId, ApiGenService.class);
						// Map API config type to service method
						try {
							// The match ignores case, so "GET" and "get" both map to get(Map,
							// Map). Any other type is printed to stdout and skipped through
							// continue, with no header added; so is a null apiType.
							Method method;
							// Convert API type to lowercase for switch matching
							String apiType = String.valueOf(apiInfo.getApiType()).toLowerCase();

							// Example: ucApiName "orderQuery" with apiType "Forward" becomes
							// "forward", so header id "orderQuery" is mapped to forward(Map, Map).
							// On the default branch the header built above is discarded.
							switch (apiType) {
							case "create":
								method = ApiGenServiceImpl.class.getMethod("create", Map.class, Map.class);
								break;
							case "get":
								method = ApiGenServiceImpl.class.getMethod("get", Map.class, Map.class);
								break;
							case "delete":
								method = ApiGenServiceImpl.class.getMethod("delete", Map.class, Map.class);
								break;
							case "update":
								method = ApiGenServiceImpl.class.getMethod("update", Map.class, Map.class);
								break;
							case "forward":
								method = ApiGenServiceImpl.class.getMethod("forward", Map.class, Map.class);
								break;
							default:
								System.out.println("Unsupported API type: " + apiType);
								continue;
							}
							header.addMappingMethod(method, false);
							headers.add(header);
						} catch (NoSuchMethodException e) {
							log.error("Failed to map method for API type: " + apiInfo.getApiType(), e);
							e.printStackTrace();
						}
					}
				}
			}
		}
		// The logged number counts configs, not registered headers. A config with three entries
		// counts as one.
		log.info("============================= Registered ApiGenController SELECT from DB : " + apiConfigs.size()
				+ "===============================");
	}

	/**
	 * 打印starter版本信息（后台日志）
	 */
	public void printVersionInfo() {
		log.info("====================uc-api-gen-dap-starter版本信息======================");
		// getImplementationVersion returns null when the package's manifest has no such attribute.
		// The fixed fallback text is then logged.
		Package pkg = getClass().getPackage();
		String version = pkg.getImplementationVersion();
		String buildTime = null;
		try {
			// 读取MANIFEST.MF配置文件中的构建时间
			Enumeration<URL> resources = getClass().getClassLoader().getResources("META-INF/MANIFEST.MF");
			while (resources.hasMoreElements()) {
				// Try-with-resources closes each stream, including the one left by the break.
				try (InputStream in = resources.nextElement().openStream()) {
					Manifest manifest = new Manifest(in);
					Attributes attrs = manifest.getMainAttributes();
					if (attrs.getValue("Build-Time") != null) {
						buildTime = attrs.getValue("Build-Time");
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any failure is only a warning. buildTime stays null and the fallback text is
			// printed.
			log.warn("读取构建时间信息失败", e);
		}
		log.info("版本号: " + (version != null ? version : "1.1-SNAPSHOT"));
		log.info("构建时间: " + (buildTime != null ? buildTime : "未知"));
		log.info("================================================================");
	}

}
