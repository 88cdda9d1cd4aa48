/*
 * Seed data of the stand-in back-office web service (see BackOfficeServer): what the back office
 * holds when it starts. Users with their authorities, the dictionaries, configs, records and record
 * configs sent at login, and the businesses that can be downloaded (some returned with reasons,
 * one of another organ). Every password is "123456".
 *
 *   user     organ    authorities
 *   admin    ORG001   all (APP10001-APP10004, APP30001, APP30002, APP30004, APP30005)
 *   clerk    ORG001   APP10002, APP10003, APP30001 (no returned/after-loan tab, no download)
 *   zadmin   ORG002   all; organ type "z"
 *
 *   business  apply no    organ   status  returned
 *   B0001     AP20260001  ORG001  10      no
 *   B0002     AP20260002  ORG001  05      no
 *   B0003     AP20260003  ORG001  30      no
 *   B0004     AP20260004  ORG001  10      yes
 *   B0005     AP20260005  ORG001  05      yes
 *   B0006     AP20260006  ORG001  30      yes
 *   B0007     AP20260007  ORG001  10      no, already submitted
 *   B0101     AP20269001  ORG002  10      no
 */
package stub.backoffice;

final class SeedData {

    private SeedData() {
    }

    static final String JSON = """
{
  "appKey": "gather_1",
  "appVersionNo": "1.0.0",
  "configVersionNo": "1",
  "seq": 1000,
  "users": [
    {"loginId": "admin", "password": "123456", "initPassword": "123456", "name": "王建国",
     "organId": "ORG001", "organName": "上海分行", "organType": "1", "dataSource": "01",
     "branchId": "BR001", "branchName": "浦东支行", "siebelNo": "S10001", "tel": "13800000001",
     "authoritys": ["APP10001", "APP10002", "APP10003", "APP10004", "APP30001", "APP30002", "APP30004", "APP30005"]},
    {"loginId": "clerk", "password": "123456", "initPassword": "123456", "name": "李晓梅",
     "organId": "ORG001", "organName": "上海分行", "organType": "1", "dataSource": "01",
     "branchId": "BR002", "branchName": "徐汇支行", "siebelNo": "S10002", "tel": "13800000002",
     "authoritys": ["APP10002", "APP10003", "APP30001"]},
    {"loginId": "zadmin", "password": "123456", "initPassword": "123456", "name": "赵志强",
     "organId": "ORG002", "organName": "深圳合作机构", "organType": "z", "dataSource": "02",
     "branchId": "BR101", "branchName": "南山营业部", "siebelNo": "S20001", "tel": "13900000003",
     "authoritys": ["APP10001", "APP10002", "APP10003", "APP10004", "APP30001", "APP30002", "APP30004", "APP30005"]}
  ],
  "dictionarys": [
    {"codeType": "OrgCusTp", "codeKey": "0", "codeValue": "主借款人", "shortValue": "主借", "sortNo": 1, "delFlg": "0"},
    {"codeType": "OrgCusTp", "codeKey": "1", "codeValue": "共同借款人", "shortValue": "共借", "sortNo": 2, "delFlg": "0"},
    {"codeType": "OrgCusTp", "codeKey": "2", "codeValue": "担保人", "shortValue": "担保", "sortNo": 3, "delFlg": "0"},
    {"codeType": "IdTp", "codeKey": "0", "codeValue": "身份证", "shortValue": "身份证", "sortNo": 1, "delFlg": "0"},
    {"codeType": "IdTp", "codeKey": "1", "codeValue": "护照", "shortValue": "护照", "sortNo": 2, "delFlg": "0"},
    {"codeType": "IdTp", "codeKey": "2", "codeValue": "军官证", "shortValue": "军官证", "sortNo": 3, "delFlg": "0"},
    {"codeType": "IdTp", "codeKey": "3", "codeValue": "港澳台通行证", "shortValue": "通行证", "sortNo": 4, "delFlg": "0"},
    {"codeType": "Gender", "codeKey": "0", "codeValue": "男", "shortValue": "男", "sortNo": 1, "delFlg": "0"},
    {"codeType": "Gender", "codeKey": "1", "codeValue": "女", "shortValue": "女", "sortNo": 2, "delFlg": "0"},
    {"codeType": "BusiTp", "codeKey": "0", "codeValue": "个人消费贷款", "shortValue": "消费贷", "sortNo": 1, "delFlg": "0"},
    {"codeType": "BusiTp", "codeKey": "1", "codeValue": "个人经营贷款", "shortValue": "经营贷", "sortNo": 2, "delFlg": "0"}
  ],
  "configs": [
    {"configId": "00001", "configValue": "^AP\\\\d{8}$"},
    {"configId": "00025", "configValue": "申请号格式不正确，应为AP加8位数字"},
    {"configId": "00031", "configValue": "AP"},
    {"configId": "00032", "configValue": "1"},
    {"configId": "00007", "configValue": "1"},
    {"configId": "00034", "configValue": "1"},
    {"configId": "00003", "configValue": "2"},
    {"configId": "00035", "configValue": "1"},
    {"configId": "00036", "configValue": "1"},
    {"configId": "00011", "configValue": "5"},
    {"configId": "00012", "configValue": "60"}
  ],
  "records": [
    {"recordId": "R2001", "recordName": "身份证正面", "recordType": "0", "recordMarking": "0", "recordGetWay": "1", "customerType": "0", "minSize": 0, "displayArea": "1", "frameType": "0", "frameAngle": 270, "recordStage": "20", "sortNo": 1},
    {"recordId": "R2002", "recordName": "身份证反面", "recordType": "0", "recordMarking": "1", "recordGetWay": "7", "customerType": "0", "minSize": 0, "displayArea": "1", "frameType": "0", "frameAngle": 270, "recordStage": "20", "sortNo": 2},
    {"recordId": "R2003", "recordName": "面签照片", "recordType": "0", "recordMarking": "1", "recordGetWay": "1", "customerType": "0", "minSize": 0, "displayArea": "1", "frameType": "1", "frameAngle": 0, "recordStage": "20", "sortNo": 3},
    {"recordId": "R2004", "recordName": "面签视频", "recordType": "1", "recordMarking": "1", "recordGetWay": "1", "customerType": "0", "minSize": 0, "displayArea": "1", "frameType": "2", "frameAngle": 0, "recordStage": "20", "sortNo": 4},
    {"recordId": "R2009", "recordName": "征信授权书（后台留档）", "recordType": "0", "recordMarking": "1", "recordGetWay": "7", "customerType": "0", "minSize": 0, "displayArea": "0", "frameType": "2", "frameAngle": 0, "recordStage": "20", "sortNo": 9},
    {"recordId": "R2101", "recordName": "共同借款人身份证正面", "recordType": "0", "recordMarking": "0", "recordGetWay": "1", "customerType": "1", "minSize": 0, "displayArea": "1", "frameType": "0", "frameAngle": 270, "recordStage": "20", "sortNo": 1},
    {"recordId": "R2103", "recordName": "共同借款人面签照片", "recordType": "0", "recordMarking": "1", "recordGetWay": "7", "customerType": "1", "minSize": 0, "displayArea": "1", "frameType": "1", "frameAngle": 0, "recordStage": "20", "sortNo": 2},
    {"recordId": "R2201", "recordName": "担保人身份证正面", "recordType": "0", "recordMarking": "0", "recordGetWay": "1", "customerType": "2", "minSize": 0, "displayArea": "1", "frameType": "0", "frameAngle": 270, "recordStage": "20", "sortNo": 1},
    {"recordId": "R2204", "recordName": "担保人面签视频", "recordType": "1", "recordMarking": "1", "recordGetWay": "1", "customerType": "2", "minSize": 0, "displayArea": "1", "frameType": "2", "frameAngle": 0, "recordStage": "20", "sortNo": 2},
    {"recordId": "R1001", "recordName": "贷前家访照片", "recordType": "0", "recordMarking": "1", "recordGetWay": "7", "minSize": 0, "displayArea": "1", "frameType": "1", "frameAngle": 0, "recordStage": "10", "sortNo": 1},
    {"recordId": "R1002", "recordName": "贷前家访视频", "recordType": "1", "recordMarking": "1", "recordGetWay": "1", "minSize": 0, "displayArea": "1", "frameType": "2", "frameAngle": 0, "recordStage": "10", "sortNo": 2},
    {"recordId": "R1101", "recordName": "经营场所照片", "recordType": "0", "recordMarking": "1", "recordGetWay": "7", "minSize": 0, "displayArea": "1", "frameType": "1", "frameAngle": 0, "recordStage": "11", "sortNo": 1},
    {"recordId": "R1102", "recordName": "经营场所视频", "recordType": "1", "recordMarking": "1", "recordGetWay": "1", "minSize": 0, "displayArea": "1", "frameType": "2", "frameAngle": 0, "recordStage": "11", "sortNo": 2},
    {"recordId": "R3001", "recordName": "贷后回访照片", "recordType": "0", "recordMarking": "1", "recordGetWay": "7", "minSize": 0, "displayArea": "1", "frameType": "1", "frameAngle": 0, "recordStage": "30", "sortNo": 1},
    {"recordId": "R3002", "recordName": "贷后回访视频", "recordType": "1", "recordMarking": "1", "recordGetWay": "1", "minSize": 0, "displayArea": "1", "frameType": "2", "frameAngle": 0, "recordStage": "30", "sortNo": 2}
  ],
  "recordConfigs": [
    {"businessStatus": "10", "recordId": "R2001", "inputMode": "", "idTp": "0", "changeFlg": "0", "mustFlg": "1"},
    {"businessStatus": "10", "recordId": "R2002", "inputMode": "", "idTp": "0", "changeFlg": "0", "mustFlg": "1"},
    {"businessStatus": "10", "recordId": "R2003", "inputMode": "", "idTp": "", "changeFlg": "1", "mustFlg": "1"},
    {"businessStatus": "10", "recordId": "R2004", "inputMode": "", "idTp": "", "changeFlg": "1", "mustFlg": "0"},
    {"businessStatus": "10", "recordId": "R2009", "inputMode": "", "idTp": "", "changeFlg": "0", "mustFlg": "0"},
    {"businessStatus": "10", "recordId": "R2101", "inputMode": "", "idTp": "0", "changeFlg": "0", "mustFlg": "1"},
    {"businessStatus": "10", "recordId": "R2103", "inputMode": "", "idTp": "", "changeFlg": "1", "mustFlg": "0"},
    {"businessStatus": "10", "recordId": "R2201", "inputMode": "", "idTp": "0", "changeFlg": "0", "mustFlg": "1"},
    {"businessStatus": "10", "recordId": "R2204", "inputMode": "", "idTp": "", "changeFlg": "1", "mustFlg": "0"},
    {"businessStatus": "05", "recordId": "R1001", "inputMode": "", "idTp": "", "changeFlg": "1", "mustFlg": "1"},
    {"businessStatus": "05", "recordId": "R1002", "inputMode": "", "idTp": "", "changeFlg": "1", "mustFlg": "0"},
    {"businessStatus": "05", "recordId": "R1101", "inputMode": "", "idTp": "", "changeFlg": "1", "mustFlg": "1"},
    {"businessStatus": "05", "recordId": "R1102", "inputMode": "", "idTp": "", "changeFlg": "1", "mustFlg": "0"},
    {"businessStatus": "30", "recordId": "R3001", "inputMode": "", "idTp": "", "changeFlg": "1", "mustFlg": "1"},
    {"businessStatus": "30", "recordId": "R3002", "inputMode": "", "idTp": "", "changeFlg": "1", "mustFlg": "0"}
  ],
  "businesses": [
    {"businessId": "B0001", "organId": "ORG001", "branchId": "BR001", "applicationNo": "AP20260001",
     "businessStatus": "10", "businessType": "0", "createTime": "20261201093000", "businessUpdateDatetime": "20261210100000",
     "businessCreateWay": "1", "submitted": false,
     "customerInfo": [
       {"customerId": "C0001", "customerName": "张伟", "idType": "0", "idNo": "110101198003150017", "gender": "0",
        "nationality": "中国", "birthday": "19800315", "idBeginDate": "20150101", "idEndDate": "20350101",
        "idAddress": "北京市东城区东华门街道1号", "signOrgan": "北京市公安局东城分局", "inputMode": "1", "customerType": "0",
        "sortNo": 0, "customerCreateDatetime": "20261201093000", "customerUpdateDatetime": "20261210100000", "customerCreateWay": "1",
        "customerRecordInfo": [
          {"fileId": "F0001", "recordId": "R2001", "fileHeight": 1200, "fileWidth": 1600, "recordUpdateDatetime": "20261210100000"},
          {"fileId": "F0002", "recordId": "R2002", "fileHeight": 1200, "fileWidth": 1600, "recordUpdateDatetime": "20261210100000"}
        ]},
       {"customerId": "C0002", "customerName": "王芳", "idType": "0", "idNo": "310115198507120028", "gender": "1",
        "nationality": "中国", "birthday": "19850712", "idBeginDate": "20160301", "idEndDate": "20360301",
        "idAddress": "上海市浦东新区世纪大道100号", "signOrgan": "上海市公安局浦东分局", "inputMode": "1", "customerType": "1",
        "sortNo": 0, "customerCreateDatetime": "20261201093000", "customerUpdateDatetime": "20261210100000", "customerCreateWay": "1",
        "customerRecordInfo": []}
     ],
     "recordInfo": []},
    {"businessId": "B0002", "organId": "ORG001", "branchId": "BR001", "applicationNo": "AP20260002",
     "businessStatus": "05", "businessType": "0", "createTime": "20261202093000", "businessUpdateDatetime": "20261211100000",
     "businessCreateWay": "1", "submitted": false,
     "customerInfo": [
       {"customerId": "C0003", "customerName": "刘洋", "idType": "0", "idNo": "440305199001010034", "gender": "0",
        "nationality": "中国", "birthday": "19900101", "idBeginDate": "20180101", "idEndDate": "20380101",
        "idAddress": "深圳市南山区科技园1号", "signOrgan": "深圳市公安局南山分局", "inputMode": "1", "customerType": "0",
        "sortNo": 0, "customerCreateDatetime": "20261202093000", "customerUpdateDatetime": "20261211100000", "customerCreateWay": "1",
        "customerRecordInfo": []}
     ],
     "recordInfo": [
       {"fileId": "F0003", "recordId": "R1001", "fileHeight": 1200, "fileWidth": 1600, "recordUpdateDatetime": "20261211100000"}
     ]},
    {"businessId": "B0003", "organId": "ORG001", "branchId": "BR001", "applicationNo": "AP20260003",
     "businessStatus": "30", "businessType": "0", "createTime": "20261103093000", "businessUpdateDatetime": "20261212100000",
     "businessCreateWay": "1", "businessSubmitDatetime": "20261110150000", "submitted": false,
     "customerInfo": [
       {"customerId": "C0004", "customerName": "陈静", "idType": "0", "idNo": "320102197809200045", "gender": "1",
        "nationality": "中国", "birthday": "19780920", "idBeginDate": "20120801", "idEndDate": "20320801",
        "idAddress": "南京市玄武区中山路8号", "signOrgan": "南京市公安局玄武分局", "inputMode": "1", "customerType": "0",
        "sortNo": 0, "customerCreateDatetime": "20261103093000", "customerUpdateDatetime": "20261110150000", "customerCreateWay": "1",
        "customerRecordInfo": []}
     ],
     "recordInfo": []},
    {"businessId": "B0004", "organId": "ORG001", "branchId": "BR001", "applicationNo": "AP20260004",
     "businessStatus": "10", "businessType": "0", "createTime": "20261125093000", "businessUpdateDatetime": "20261213100000",
     "businessCreateWay": "2", "returnReason": "面签照片不清晰，请重新拍摄", "returnReason1": "客户证件地址与身份证不符",
     "businessSubmitDatetime": "20261128160000", "returnDatetime": "20261213100000", "submitted": false,
     "customerInfo": [
       {"customerId": "C0005", "customerName": "杨帆", "idType": "0", "idNo": "110105199205050057", "gender": "0",
        "nationality": "中国", "birthday": "19920505", "idBeginDate": "20190505", "idEndDate": "20390505",
        "idAddress": "北京市朝阳区建国路88号", "signOrgan": "北京市公安局朝阳分局", "inputMode": "1", "customerType": "0",
        "sortNo": 0, "customerCreateDatetime": "20261125093000", "customerUpdateDatetime": "20261213100000", "customerCreateWay": "2",
        "returnReason": "证件地址填写有误",
        "customerRecordInfo": [
          {"fileId": "F0004", "recordId": "R2001", "fileHeight": 1200, "fileWidth": 1600, "recordUpdateDatetime": "20261128160000"},
          {"fileId": "F0005", "recordId": "R2003", "fileHeight": 1200, "fileWidth": 1600, "recordUpdateDatetime": "20261128160000"}
        ]},
       {"customerId": "C0006", "customerName": "周丽", "idType": "0", "idNo": "310104198808080067", "gender": "1",
        "nationality": "中国", "birthday": "19880808", "idBeginDate": "20170808", "idEndDate": "20370808",
        "idAddress": "上海市徐汇区漕溪北路1号", "signOrgan": "上海市公安局徐汇分局", "inputMode": "1", "customerType": "2",
        "sortNo": 1, "customerCreateDatetime": "20261125093000", "customerUpdateDatetime": "20261128160000", "customerCreateWay": "2",
        "customerRecordInfo": []}
     ],
     "recordInfo": []},
    {"businessId": "B0005", "organId": "ORG001", "branchId": "BR001", "applicationNo": "AP20260005",
     "businessStatus": "05", "businessType": "1", "createTime": "20261126093000", "businessUpdateDatetime": "20261214100000",
     "businessCreateWay": "2", "returnReason": "经营场所照片缺少门头", "businessSubmitDatetime": "20261129160000",
     "returnDatetime": "20261214100000", "submitted": false,
     "customerInfo": [
       {"customerId": "C0007", "customerName": "黄海", "idType": "0", "idNo": "440106197506060076", "gender": "0",
        "nationality": "中国", "birthday": "19750606", "idBeginDate": "20140606", "idEndDate": "20340606",
        "idAddress": "广州市天河区天河路2号", "signOrgan": "广州市公安局天河分局", "inputMode": "1", "customerType": "0",
        "sortNo": 0, "customerCreateDatetime": "20261126093000", "customerUpdateDatetime": "20261129160000", "customerCreateWay": "2",
        "customerRecordInfo": []}
     ],
     "recordInfo": [
       {"fileId": "F0006", "recordId": "R1101", "fileHeight": 1200, "fileWidth": 1600, "recordUpdateDatetime": "20261129160000"}
     ]},
    {"businessId": "B0006", "organId": "ORG001", "branchId": "BR001", "applicationNo": "AP20260006",
     "businessStatus": "30", "businessType": "0", "createTime": "20261020093000", "businessUpdateDatetime": "20261215100000",
     "businessCreateWay": "1", "returnReason": "回访视频时长不足", "businessSubmitDatetime": "20261201160000",
     "returnDatetime": "20261215100000", "submitted": false,
     "customerInfo": [
       {"customerId": "C0008", "customerName": "张伟", "idType": "0", "idNo": "110101198003150017", "gender": "0",
        "nationality": "中国", "birthday": "19800315", "idBeginDate": "20150101", "idEndDate": "20350101",
        "idAddress": "北京市东城区东华门街道1号", "signOrgan": "北京市公安局东城分局", "inputMode": "1", "customerType": "0",
        "sortNo": 0, "customerCreateDatetime": "20261020093000", "customerUpdateDatetime": "20261020093000", "customerCreateWay": "1",
        "customerRecordInfo": []}
     ],
     "recordInfo": [
       {"fileId": "F0007", "recordId": "R3002", "fileHeight": 480, "fileWidth": 640,
        "videoStartDatetime": "20261201150000", "videoEndDatetime": "20261201150003", "recordUpdateDatetime": "20261201160000"}
     ]},
    {"businessId": "B0007", "organId": "ORG001", "branchId": "BR001", "applicationNo": "AP20260007",
     "businessStatus": "10", "businessType": "0", "createTime": "20261101093000", "businessUpdateDatetime": "20261105100000",
     "businessCreateWay": "1", "businessSubmitDatetime": "20261105100000", "submitted": true,
     "customerInfo": [], "recordInfo": []},
    {"businessId": "B0101", "organId": "ORG002", "branchId": "BR101", "applicationNo": "AP20269001",
     "businessStatus": "10", "businessType": "0", "createTime": "20261205093000", "businessUpdateDatetime": "20261210110000",
     "businessCreateWay": "1", "submitted": false,
     "customerInfo": [
       {"customerId": "C0101", "customerName": "孙强", "idType": "0", "idNo": "440305199001010034", "gender": "0",
        "nationality": "中国", "birthday": "19900101", "idBeginDate": "20180101", "idEndDate": "20380101",
        "idAddress": "深圳市南山区科技园1号", "signOrgan": "深圳市公安局南山分局", "inputMode": "1", "customerType": "0",
        "sortNo": 0, "customerCreateDatetime": "20261205093000", "customerUpdateDatetime": "20261210110000", "customerCreateWay": "1",
        "customerRecordInfo": []}
     ],
     "recordInfo": []}
  ]
}
""";
}
