-- A config stored before start-up: two supported entries, one unsupported type, one without type, one without ucApiName
INSERT INTO T_API_CONFIG (id, code, prod, app_id, api_list, extension_info) VALUES ('stored', 'WO', 'BM', 'demo',
 '[{"ucApiName":"stored.get","apiName":"wo.get","prod":"bm-work-get","apiType":"GET"},{"ucApiName":"stored.create","apiName":"wo.create","prod":"bm-work-create","apiType":"create"},{"ucApiName":"stored.query","apiName":"wo.query","prod":"bm-work-get","apiType":"query"},{"ucApiName":"stored.notype","apiName":"wo.get","prod":"bm-work-get"},{"ucApiName":"","apiName":"wo.none","prod":"bm-work-get","apiType":"get"}]',
 NULL);
