/*
 * The logic of the stand-in back-office web service (see BackOfficeServer): the eleven operations
 * of the app's webservice/action classes, each taking the request JSON and giving the reply JSON,
 * over the state built from SeedData. The state is kept while the server runs: a changed password
 * holds, an uploaded business is stored with its ids and update time, a submitted one is marked.
 * Timestamps are yyyyMMddHHmmss, as the app writes them.
 */
package stub.backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
final class BackOffice {

    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** Keys of a stored business that are not sent to the app. */
    private static final List<String> INTERNAL_KEYS = Arrays.asList("submitted");

    /** Customer fields the app sends and the back office keeps. */
    private static final List<String> CUSTOMER_FIELDS = Arrays.asList("customerName", "idType", "idNo", "gender",
            "nationality", "birthday", "idBeginDate", "idEndDate", "idAddress", "signOrgan", "inputMode",
            "customerType", "sortNo", "customerCreateWay");

    /** Record fields the app sends and the back office keeps. */
    private static final List<String> RECORD_FIELDS = Arrays.asList("recordId", "fileHeight", "fileWidth",
            "videoStartDatetime", "videoEndDatetime", "videoOrientation", "fileName", "fileKey");

    private final BackOfficeServer server;

    private Map<String, Object> state;

    BackOffice(BackOfficeServer server) {
        this.server = server;
        reset();
    }

    synchronized void reset() {
        state = GSON.fromJson(SeedData.JSON, Map.class);
    }

    synchronized void setAppVersionNo(String appVersionNo) {
        state.put("appVersionNo", appVersionNo);
    }

    synchronized void setConfigVersionNo(String configVersionNo) {
        state.put("configVersionNo", configVersionNo);
    }

    /** The business as the back office holds it, as JSON; null if there is none. */
    synchronized String business(String businessId) {
        Map<String, Object> business = findBusiness("businessId", businessId);
        return business == null ? null : GSON.toJson(business);
    }

    /** The back office edits a customer: its update time moves on. */
    synchronized boolean touchCustomer(String customerId) {
        for (Map<String, Object> business : list(state, "businesses")) {
            for (Map<String, Object> customer : list(business, "customerInfo")) {
                if (customerId.equals(customer.get("customerId"))) {
                    customer.put("customerUpdateDatetime", later(str(customer, "customerUpdateDatetime")));
                    return true;
                }
            }
        }
        return false;
    }

    /** Answers one operation; null for an operation the service does not have. */
    synchronized String call(String operation, String json) {
        Map<String, Object> in = json == null || json.trim().isEmpty() ? new LinkedHashMap<>() : GSON.fromJson(json, Map.class);
        Map<String, Object> out;
        switch (operation) {
            case "searchAppVersion": out = searchAppVersion(in); break;
            case "loginVerfy": out = loginVerify(in); break;
            case "forgetPassword": out = forgetPassword(in); break;
            case "modifyPassword": out = modifyPassword(in); break;
            case "downloadBusiness": out = downloadBusiness(in); break;
            case "getReturnBusiness": out = getReturnBusiness(in); break;
            case "checkUploadBusiness": out = upload(in, "10", false); break;
            case "uploadBusiness": out = upload(in, "10", true); break;
            case "uploadBflBusiness": out = upload(in, "05", true); break;
            case "uploadAflBusiness": out = upload(in, "30", true); break;
            case "initAppOSSClient": out = initAppOSSClient(in); break;
            default: return null;
        }
        return GSON.toJson(out);
    }

    // ---------------------------------------------------------------- operations

    private Map<String, Object> searchAppVersion(Map<String, Object> in) {
        if (!str(state, "appKey").equals(in.get("appKey"))) {
            return fail("无效的应用，请确认APP标识");
        }
        Map<String, Object> versionInfo = new LinkedHashMap<>();
        versionInfo.put("appVersionNo", state.get("appVersionNo"));
        versionInfo.put("appDownloadPath", server.appDownloadPath());
        versionInfo.put("configVersionNo", state.get("configVersionNo"));
        versionInfo.put("appNamespace", server.namespace());
        versionInfo.put("appWsdl", server.endpoint());
        Map<String, Object> out = ok("");
        out.put("versionInfo", versionInfo);
        return out;
    }

    private Map<String, Object> loginVerify(Map<String, Object> in) {
        if (!str(state, "appKey").equals(in.get("appKey"))) {
            return fail("无效的应用，请确认APP标识");
        }
        Map<String, Object> user = findUser(str(in, "loginId"));
        if (user == null) {
            return fail("该用户不存在");
        }
        if (!str(user, "password").equals(in.get("password"))) {
            return fail("密码错误，请重新输入");
        }
        Map<String, Object> userInfo = new LinkedHashMap<>();
        for (String key : Arrays.asList("loginId", "password", "name", "organId", "organName", "organType",
                "dataSource", "branchId", "branchName", "siebelNo")) {
            userInfo.put(key, user.get(key));
        }
        List<Map<String, Object>> authoritys = new ArrayList<>();
        for (Object authorityId : (List<Object>) user.get("authoritys")) {
            Map<String, Object> authority = new LinkedHashMap<>();
            authority.put("authorityId", authorityId);
            authoritys.add(authority);
        }
        Map<String, Object> out = ok("");
        out.put("userInfo", userInfo);
        out.put("dictionarys", copy(state.get("dictionarys")));
        out.put("configs", copy(state.get("configs")));
        out.put("records", copy(state.get("records")));
        out.put("recordConfigs", copy(state.get("recordConfigs")));
        out.put("authoritys", authoritys);
        return out;
    }

    private Map<String, Object> forgetPassword(Map<String, Object> in) {
        Map<String, Object> user = findUser(str(in, "loginId"));
        if (user == null) {
            return fail("该用户不存在");
        }
        // The password goes back to the user's initial one, sent to the phone on record.
        user.put("password", user.get("initPassword"));
        String tel = str(user, "tel");
        String masked = tel.length() > 7 ? tel.substring(0, 3) + "****" + tel.substring(7) : tel;
        Map<String, Object> out = ok(str(user, "name") + "，您的密码已重置为初始密码，并已通过短信发送至您预留的手机" + masked + "。");
        out.put("messageType", "2");
        return out;
    }

    private Map<String, Object> modifyPassword(Map<String, Object> in) {
        Map<String, Object> user = findUser(str(in, "loginId"));
        if (user == null) {
            return fail("该用户不存在");
        }
        if (!str(user, "password").equals(in.get("password"))) {
            return fail("原密码错误");
        }
        String newPassword = str(in, "newPassword");
        if (newPassword.isEmpty()) {
            return fail("新密码不能为空");
        }
        user.put("password", newPassword);
        Map<String, Object> out = ok("密码修改成功");
        out.put("newPassword", newPassword);
        return out;
    }

    private Map<String, Object> downloadBusiness(Map<String, Object> in) {
        Map<String, Object> user = authenticate(in);
        if (user == null) {
            return fail("用户认证失败，请重新登录");
        }
        String applicationNo = str(in, "applicationNo");
        String businessId = str(in, "businessId");
        Map<String, Object> business = !applicationNo.isEmpty()
                ? findBusiness("applicationNo", applicationNo) : findBusiness("businessId", businessId);
        String key = !applicationNo.isEmpty() ? "申请号：" + applicationNo : "业务ID：" + businessId;
        if (business == null) {
            return fail("未找到该业务（" + key + "）");
        }
        if (!str(user, "organId").equals(business.get("organId"))) {
            return fail("该业务不属于您所在的机构，不能下载（" + key + "）");
        }
        if (Boolean.TRUE.equals(business.get("submitted"))) {
            return fail("该业务已提交，不能下载（" + key + "）");
        }
        Map<String, Object> out = ok("");
        out.put("remarkType", "0");
        out.put("businessInfo", toApp(business));
        return out;
    }

    private Map<String, Object> getReturnBusiness(Map<String, Object> in) {
        Map<String, Object> user = authenticate(in);
        if (user == null) {
            return fail("用户认证失败，请重新登录");
        }
        String mode = str(in, "mode");
        if (!"0".equals(mode) && !"1".equals(mode)) {
            return fail("取得模式不正确");
        }
        List<Map<String, Object>> businessInfo = new ArrayList<>();
        for (Map<String, Object> business : list(state, "businesses")) {
            boolean returned = !str(business, "returnDatetime").isEmpty();
            if (str(user, "organId").equals(business.get("organId"))
                    && !Boolean.TRUE.equals(business.get("submitted"))
                    && returned == "1".equals(mode)
                    && Arrays.asList("05", "10", "30").contains(str(business, "businessStatus"))) {
                businessInfo.add(toApp(business));
            }
        }
        Map<String, Object> out = ok("");
        out.put("businessInfo", businessInfo);
        return out;
    }

    /**
     * The check (store false) and the three uploads. A business that the back office changed
     * after the device got it is refused; customers changed in the back office since (signing
     * only) are answered with result code 205 and their ids, so the user may upload without them
     * (ignoreFlg "1"). An upload stores the business, gives out business, customer and file ids,
     * sets the update times, and with mode "1" marks the business submitted.
     */
    private Map<String, Object> upload(Map<String, Object> in, String stage, boolean store) {
        Map<String, Object> user = authenticate(in);
        if (user == null) {
            return fail("用户认证失败，请重新登录");
        }
        Map<String, Object> info = (Map<String, Object>) in.get("businessInfo");
        if (info == null) {
            return fail("业务信息为空");
        }
        if (!stage.equals(info.get("businessStatus"))) {
            return fail("业务状态不正确，不能上传");
        }
        String businessId = str(info, "businessId");
        Map<String, Object> business = null;
        if (!businessId.isEmpty()) {
            business = findBusiness("businessId", businessId);
            if (business == null) {
                return fail("未找到该业务（业务ID：" + businessId + "）");
            }
            if (!str(user, "organId").equals(business.get("organId"))) {
                return fail("该业务不属于您所在的机构，不能上传");
            }
            if (Boolean.TRUE.equals(business.get("submitted"))) {
                return fail("该业务已提交，不能再次上传");
            }
            if (!str(business, "businessUpdateDatetime").equals(info.get("businessDownloadDatetime"))) {
                Map<String, Object> out = fail("该业务已在后台更新，请重新下载后再上传");
                out.put("resultCode", "201");
                return out;
            }
        }

        // Customers the back office changed since the device got them.
        List<String> changedIds = new ArrayList<>();
        List<String> changedNames = new ArrayList<>();
        for (Map<String, Object> customer : list(info, "customerInfo")) {
            String customerId = str(customer, "customerId");
            if ("1".equals(customer.get("ignoreFlg")) || customerId.isEmpty() || business == null) {
                continue;
            }
            Map<String, Object> stored = findCustomer(business, customerId);
            if (stored == null || !str(stored, "customerUpdateDatetime").equals(customer.get("customerDownloadDatetime"))) {
                changedIds.add(customerId);
                changedNames.add(str(customer, "customerName"));
            }
        }
        if (!changedIds.isEmpty()) {
            Map<String, Object> out = fail("以下客户的信息已在后台更新：" + String.join("、", changedNames) + "。是否忽略这些客户继续上传？");
            out.put("resultCode", "205");
            out.put("remarkType", "1");
            out.put("customerId", changedIds);
            return out;
        }
        if (!store) {
            Map<String, Object> out = ok("");
            out.put("resultCode", "0");
            return out;
        }

        // Every file sent must be in the object storage already.
        List<Map<String, Object>> files = new ArrayList<>(list(info, "recordInfo"));
        for (Map<String, Object> customer : list(info, "customerInfo")) {
            if (!"1".equals(customer.get("ignoreFlg"))) {
                files.addAll(list(customer, "customerRecordInfo"));
            }
        }
        for (Map<String, Object> file : files) {
            String fileKey = str(file, "fileKey");
            if (fileKey.isEmpty() || !server.hasObject(fileKey)) {
                return fail("文件尚未上传到存储服务器：" + (fileKey.isEmpty() ? str(file, "fileName") : fileKey));
            }
        }

        String now = later(business == null ? "" : str(business, "businessUpdateDatetime"));
        if (business == null) {
            business = new LinkedHashMap<>();
            business.put("businessId", nextId("B"));
            business.put("organId", user.get("organId"));
            business.put("branchId", info.containsKey("branchId") ? info.get("branchId") : user.get("branchId"));
            business.put("createTime", info.containsKey("createTime") ? info.get("createTime") : now);
            business.put("businessCreateWay", info.containsKey("businessCreateWay") ? info.get("businessCreateWay") : "2");
            business.put("submitted", false);
            business.put("customerInfo", new ArrayList<>());
            business.put("recordInfo", new ArrayList<>());
            list(state, "businesses").add(business);
        }
        for (String key : Arrays.asList("applicationNo", "businessStatus", "businessType")) {
            if (info.get(key) != null) {
                business.put(key, info.get(key));
            }
        }
        business.put("businessUpdateDatetime", now);

        List<Map<String, Object>> echoes = new ArrayList<>();
        for (Map<String, Object> customer : list(info, "customerInfo")) {
            if ("1".equals(customer.get("ignoreFlg"))) {
                continue;
            }
            String customerId = str(customer, "customerId");
            if ("1".equals(customer.get("delFlg"))) {
                list(business, "customerInfo").remove(findCustomer(business, customerId));
                continue;
            }
            Map<String, Object> stored = storeCustomer(business, customer, customerId, now);
            Map<String, Object> echo = customerEcho(customer.get("personId"), stored);
            echo.put("customerRecordInfo", storeRecords(list(stored, "customerRecordInfo"), list(customer, "customerRecordInfo"), now));
            echoes.add(echo);
        }
        // Before loan: the first customer comes flattened into the business.
        if (info.get("customerName") != null || info.get("customerId") != null) {
            Map<String, Object> customer = new LinkedHashMap<>();
            for (String key : Arrays.asList("customerName", "idType", "idNo", "gender", "birthday", "customerCreateWay")) {
                customer.put(key, info.get(key));
            }
            customer.put("customerType", "0");
            Map<String, Object> stored = storeCustomer(business, customer, str(info, "customerId"), now);
            echoes.add(customerEcho(info.get("personId"), stored));
        }
        List<Map<String, Object>> recordEchoes = storeRecords(list(business, "recordInfo"), list(info, "recordInfo"), now);

        if ("1".equals(in.get("mode"))) {
            business.put("submitted", true);
            business.put("businessSubmitDatetime", now);
        }

        Map<String, Object> businessInfo = new LinkedHashMap<>();
        businessInfo.put("businessId", business.get("businessId"));
        businessInfo.put("businessUpdateDatetime", now);
        businessInfo.put("customerInfo", echoes);
        businessInfo.put("recordInfo", recordEchoes);
        Map<String, Object> out = ok("1".equals(in.get("mode")) ? "业务提交成功" : "业务上传成功");
        out.put("resultCode", "0");
        out.put("businessInfo", businessInfo);
        return out;
    }

    private Map<String, Object> initAppOSSClient(Map<String, Object> in) {
        Map<String, Object> user = authenticate(in);
        if (user == null) {
            return fail("用户认证失败，请重新登录");
        }
        Map<String, Object> out = ok("");
        out.put("endpoint", server.ossEndpoint());
        out.put("bucketName", BackOfficeServer.BUCKET);
        out.put("accessKeyId", "STUB" + str(user, "organId"));
        out.put("accessKeySecret", Integer.toHexString(str(user, "loginId").hashCode()) + "stubsecret");
        return out;
    }

    // ---------------------------------------------------------------- helpers

    /** The user whose login id, password and organ (where sent) match; null otherwise. */
    private Map<String, Object> authenticate(Map<String, Object> in) {
        Map<String, Object> user = findUser(str(in, "loginId"));
        if (user == null || !str(user, "password").equals(in.get("password"))) {
            return null;
        }
        if (in.get("organId") != null && !user.get("organId").equals(in.get("organId"))) {
            return null;
        }
        return user;
    }

    private Map<String, Object> storeCustomer(Map<String, Object> business, Map<String, Object> customer,
                                              String customerId, String now) {
        Map<String, Object> stored = customerId.isEmpty() ? null : findCustomer(business, customerId);
        if (stored == null) {
            stored = new LinkedHashMap<>();
            stored.put("customerId", customerId.isEmpty() ? nextId("C") : customerId);
            stored.put("customerCreateDatetime", now);
            stored.put("customerRecordInfo", new ArrayList<>());
            list(business, "customerInfo").add(stored);
        }
        for (String key : CUSTOMER_FIELDS) {
            if (customer.get(key) != null) {
                stored.put(key, customer.get(key));
            }
        }
        stored.put("customerUpdateDatetime", now);
        return stored;
    }

    /** What the app learns of a stored customer: its ids and times, under the device's person id. */
    private static Map<String, Object> customerEcho(Object personId, Map<String, Object> stored) {
        Map<String, Object> echo = new LinkedHashMap<>();
        echo.put("personId", personId);
        echo.put("customerId", stored.get("customerId"));
        echo.put("customerCreateDatetime", stored.get("customerCreateDatetime"));
        echo.put("customerUpdateDatetime", stored.get("customerUpdateDatetime"));
        return echo;
    }

    /** Stores the files sent into the list kept; gives back each one's echo with its file id. */
    private List<Map<String, Object>> storeRecords(List<Map<String, Object>> kept, List<Map<String, Object>> sent, String now) {
        List<Map<String, Object>> echoes = new ArrayList<>();
        for (Map<String, Object> record : sent) {
            Map<String, Object> stored = null;
            String fileId = str(record, "fileId");
            for (Map<String, Object> candidate : kept) {
                if (!fileId.isEmpty() && fileId.equals(candidate.get("fileId"))) {
                    stored = candidate;
                }
            }
            if (stored == null) {
                stored = new LinkedHashMap<>();
                stored.put("fileId", nextId("F"));
                kept.add(stored);
            }
            for (String key : RECORD_FIELDS) {
                if (record.get(key) != null) {
                    stored.put(key, record.get(key));
                }
            }
            stored.put("recordUpdateDatetime", now);
            Map<String, Object> echo = new LinkedHashMap<>();
            echo.put("customerRecordId", record.get("customerRecordId"));
            echo.put("fileId", stored.get("fileId"));
            echo.put("recordUpdateDatetime", now);
            echoes.add(echo);
        }
        return echoes;
    }

    private Map<String, Object> findUser(String loginId) {
        for (Map<String, Object> user : list(state, "users")) {
            if (user.get("loginId").equals(loginId)) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> findBusiness(String key, String value) {
        for (Map<String, Object> business : list(state, "businesses")) {
            if (value != null && !value.isEmpty() && value.equals(business.get(key))) {
                return business;
            }
        }
        return null;
    }

    private static Map<String, Object> findCustomer(Map<String, Object> business, String customerId) {
        for (Map<String, Object> customer : list(business, "customerInfo")) {
            if (customerId.equals(customer.get("customerId"))) {
                return customer;
            }
        }
        return null;
    }

    /** The business as sent to the app: a copy without the back office's own keys. */
    private static Map<String, Object> toApp(Map<String, Object> business) {
        Map<String, Object> copy = (Map<String, Object>) copy(business);
        for (Iterator<String> it = copy.keySet().iterator(); it.hasNext(); ) {
            if (INTERNAL_KEYS.contains(it.next())) {
                it.remove();
            }
        }
        return copy;
    }

    private String nextId(String prefix) {
        long seq = ((Number) state.get("seq")).longValue() + 1;
        state.put("seq", seq);
        return prefix + seq;
    }

    /** Now, or one second after the time given when now is not later than it. */
    private static String later(String previous) {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        if (!previous.isEmpty()) {
            LocalDateTime before = LocalDateTime.parse(previous, TIME);
            if (!now.isAfter(before)) {
                now = before.plusSeconds(1);
            }
        }
        return now.format(TIME);
    }

    private static Object copy(Object value) {
        return GSON.fromJson(GSON.toJson(value), Object.class);
    }

    private static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
    }

    private static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    private static Map<String, Object> ok(String remark) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", true);
        out.put("remark", remark);
        out.put("messageType", "0");
        return out;
    }

    private static Map<String, Object> fail(String remark) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", false);
        out.put("remark", remark);
        out.put("messageType", "2");
        return out;
    }
}
