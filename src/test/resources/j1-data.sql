-- A config stored before start-up: two supported entries, one unsupported type, one without type, one without ucApiName
INSERT INTO T_API_CONFIG (id, code, prod, app_id, api_list, extension_info) VALUES ('j1', 'J1', 'BM', 'demo',
 '[{"ucApiName":"j1.get","apiName":"wo.get","prod":"bm-work-get","apiType":"GET"},{"ucApiName":"j1.create","apiName":"wo.create","prod":"bm-work-create","apiType":"create"},{"ucApiName":"j1.query","apiName":"wo.query","prod":"bm-work-get","apiType":"query"},{"ucApiName":"j1.notype","apiName":"wo.get","prod":"bm-work-get"},{"ucApiName":"","apiName":"wo.none","prod":"bm-work-get","apiType":"get"}]',
 NULL);
