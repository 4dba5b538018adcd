// Stand-in for the app's server, for tests and the start: answers each action/target the app sends.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 按 target/action 分发的业务处理。回答 {"responseCode","responseMsg","object","count"}：
 * "1" 成功，"0" 没有数据，其它代码为拒绝并带上界面显示的提示。
 * 课程状态 courseStatus 0 可预约 / 1 已预约；预约 reserveStatus 1 新预约 / 2 已取消 / 3 已完成，
 * exfF 0 学车 / 1 陪驾；支付 payStatus 1 待支付 / 2 成功 / 3 失败，payChannel 1 微信 / 2 支付宝 / 3 保证金。
 */
final class Actions
{
    final Store store;
    private final String base;
    private final Random random = new Random();
    /** 每个手机号最后一次发出的验证码 */
    final Map<String, String> smsCodes = new HashMap<>();

    Actions(Store store, String base)
    {
        this.store = store;
        this.base = base;
    }

    JSONObject handle(String action, String target, Object params)
    {
        JSONObject p = obj(params);
        switch (target + "/" + action)
        {
            case "sms/sendSms": return sendSms(str(params));
            case "user/userLogin": return userLogin(p);
            case "user/getOneUser": return getOneUser(idOf(params));
            case "user/updateOneUser": return updateOneUser(p);
            case "user/userSignUp": return userSignUp(p);
            case "user/userLogout": return logout("user", idOf(params));
            case "user/getRecommedUser": return getRecommedUser();
            case "coach/checkCoach": return checkCoach(str(params));
            case "coach/coachLogin": return coachLogin(p);
            case "coach/getCoachInfo": return getCoachInfo(idOf(params));
            case "coach/updateOneCoach": return updateOneCoach(p);
            case "coach/coachLogout": return logout("coach", idOf(params));
            case "coach/getCoachList": return getCoachList(p);
            case "coach/getResCoachList": return getResCoachList(p);
            case "coach/getHotCoachList": return getHotCoachList(str(params));
            case "coach/getIsFreeCoachList": return getIsFreeCoachList(p);
            case "coach/getCoachCourseArrange": return getCoachCourseArrange(p);
            case "banner/getBannerList": return list(store.table("banner").toJavaList(JSONObject.class), p);
            case "company/getOneCompany": return getOne("company", idOf(params), "公司信息");
            case "site/getSiteList": return list(store.table("site").toJavaList(JSONObject.class), p);
            case "site/getOneSite": return getOne("site", idOf(params), "场地");
            case "timetable/getTimetableList": return getTimetableList(p);
            case "version/getOneVersion": return getOneVersion();
            case "paymentRatio/getOnePaymentRatio": return getOne("paymentRatio", idOf(params), "支付比例");
            case "course/getCourseList": return getCourseList(p);
            case "course/getResCourseRanking": return list(resCourseRanking(), p);
            case "course/coachAreTimetable": return coachAreTimetable(p);
            case "course/uploadCourse": return uploadCourse(str(params));
            case "reserveCourse/addOneReserveCourse": return addOneReserveCourse(p);
            case "reserveCourse/getReserveCourseList": return getReserveCourseList(p);
            case "reserveCourse/beginOneReserveCourse": return beginOneReserveCourse(idOf(params));
            case "reserveCourse/endOneReserveCourse": return endOneReserveCourse(idOf(params));
            case "reserveCourse/cancelOneReserveCourse": return cancelOneReserveCourse(idOf(params));
            case "reserveCourse/deleteOneReserveCourse": return deleteOneReserveCourse(idOf(params));
            case "reserveExam/addOneReserveExam": return addOneReserveExam(p);
            case "msg/getMsgList": return getMsgList(p);
            case "comment/addOneComment": return addOneComment(p);
            case "comment/getCommentList": return getCommentList(p);
            case "comment/deleteOneComment": return store.remove("comment", idOf(params)) ? done("删除成功") : fail("0", "评论不存在");
            case "applyTrial/addOneApplyTrial": return addOneApplyTrial(p);
            case "car/addOneCar": return addOneCar(p);
            case "feedback/addOneFeedback": return addOneFeedback(p);
            case "pay/addOneBailPay": return addOneBailPay(p);
            case "pay/getPayList": return getPayList(p);
            case "pay/getOnePay": return getOnePay(str(params));
            case "alipaySign/getAlipaySign": return getAlipaySign(p);
            case "account/getCoachAccountRanking": return list(accountRanking(), p);
            case "withdrawApp/addOneWithdrawApp": return addOneWithdrawApp(p);
            default: return fail("404", "未知的请求：" + target + "/" + action);
        }
    }

    // ---------------------------------------------------------------- 短信与登录

    private JSONObject sendSms(String phone)
    {
        if (!isPhone(phone))
            return fail("2", "手机号码有误");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return done("发送成功");
    }

    /** 验证码不对时给出拒绝，对时返回 null */
    private JSONObject checkCode(String phone, String codes)
    {
        if (!isPhone(phone))
            return fail("2", "手机号码有误");
        String sent = smsCodes.get(phone);
        if (sent == null)
            return fail("2", "请先获取验证码");
        if (!sent.equals(codes))
            return fail("2", "验证码错误");
        return null;
    }

    private JSONObject userLogin(JSONObject p)
    {
        String phone = p.getString("phone");
        JSONObject refused = checkCode(phone, p.getString("codes"));
        if (refused != null)
            return refused;
        if (byPhone("coach", phone) != null)
            return fail("3", "教练请在教练端登录");
        JSONObject user = byPhone("user", phone);
        if (user == null)
        {
            // 新号码登录即成为普通用户
            user = new JSONObject();
            user.put("phone", phone);
            user.put("tel", phone);
            user.put("realname", "");
            user.put("avatar", "");
            user.put("role", 1);
            user.put("bail", "0");
            user.put("isBalancePay", 0);
            store.insert("user", user);
        }
        return ok(logon(user, p.getString("token"), user.getIntValue("role")));
    }

    private JSONObject coachLogin(JSONObject p)
    {
        String phone = p.getString("phone");
        JSONObject coach = byPhone("coach", phone);
        if (coach == null)
            return fail("2", "该号码不是教练的手机号码");
        JSONObject refused = checkCode(phone, p.getString("codes"));
        if (refused != null)
            return refused;
        if (coach.getIntValue("isEnable") != 1)
            return fail("3", "该教练账号已停用");
        return ok(logon(coach, p.getString("token"), 3));
    }

    private JSONObject logon(JSONObject row, String token, int role)
    {
        long now = System.currentTimeMillis();
        row.put("token", token);
        row.put("lastLoginTime", now);
        JSONObject logon = new JSONObject(true);
        logon.put("id", row.getLongValue("id"));
        logon.put("phone", row.getString("phone"));
        logon.put("role", role);
        logon.put("token", token);
        logon.put("lastLoginTime", now);
        return logon;
    }

    private JSONObject logout(String table, long id)
    {
        JSONObject row = store.find(table, id);
        if (row == null)
            return fail("0", "账号不存在");
        row.remove("token");
        return done("已安全退出");
    }

    private JSONObject checkCoach(String phone)
    {
        return byPhone("coach", phone) != null ? fail("-1", "该号码是教练的手机号码") : done("该号码不是教练的手机号码");
    }

    // ---------------------------------------------------------------- 用户

    private JSONObject getOneUser(long id)
    {
        JSONObject user = store.find("user", id);
        return user == null ? fail("0", "用户不存在") : ok(userView(user));
    }

    private JSONObject userView(JSONObject user)
    {
        long id = user.getLongValue("id");
        JSONObject v = copy(user);
        v.remove("token");
        List<JSONObject> mine = store.where("reserveCourse", r -> r.getLongValue("userId") == id);
        v.put("newReserveCourse", mine.stream().filter(r -> r.getIntValue("reserveStatus") == 1).count());
        // 科目二、三已学学时：已完成的学车课时数
        v.put("subBTime", finishedHours(mine, 2));
        v.put("subCTime", finishedHours(mine, 3));
        return v;
    }

    private long finishedHours(List<JSONObject> reserves, int subject)
    {
        return reserves.stream().filter(r -> r.getIntValue("reserveStatus") == 3 && r.getIntValue("exfF") == 0)
                .map(r -> store.find("course", r.getLongValue("courseId")))
                .filter(c -> c != null && c.getIntValue("subject") == subject).count();
    }

    private JSONObject updateOneUser(JSONObject p)
    {
        JSONObject user = store.find("user", p.getLongValue("id"));
        if (user == null)
            return fail("0", "用户不存在");
        for (String key : new String[]{"avatar", "realname", "address", "tel", "card", "licenseType"})
        {
            if (p.containsKey(key))
                user.put(key, p.get(key));
        }
        user.put("updateTime", System.currentTimeMillis());
        return done("修改成功");
    }

    /** 报名学车：记在用户上，等待驾校审核（审核后才成为学员） */
    private JSONObject userSignUp(JSONObject p)
    {
        String realname = p.getString("realname"), tel = p.getString("tel"), card = p.getString("card");
        if (isEmpty(realname) || isEmpty(card) || !isPhone(tel))
            return fail("2", "请填写完整正确的报名信息");
        JSONObject user = p.getLongValue("id") > 0 ? store.find("user", p.getLongValue("id")) : byPhone("user", tel);
        if (user == null)
        {
            user = new JSONObject();
            user.put("phone", tel);
            user.put("avatar", "");
            user.put("role", 1);
            user.put("bail", "0");
            user.put("isBalancePay", 0);
            store.insert("user", user);
        }
        user.put("realname", realname);
        user.put("card", card);
        user.put("tel", tel);
        user.put("address", p.getString("address"));
        user.put("licenseType", p.getIntValue("licenseType"));
        user.put("signUpStatus", 1);
        user.put("signUpTime", System.currentTimeMillis());
        return done("报名成功");
    }

    /** 首页滚动公告：公告语加上最近的预约 */
    private JSONObject getRecommedUser()
    {
        StringBuilder text = new StringBuilder(settingsText("notice"));
        store.where("reserveCourse", r -> r.getIntValue("reserveStatus") != 2).stream()
                .sorted(Comparator.comparingLong((JSONObject r) -> r.getLongValue("createTime")).reversed()).limit(5)
                .forEach(r -> {
                    JSONObject user = store.find("user", r.getLongValue("userId"));
                    JSONObject coach = store.find("coach", r.getLongValue("coachId"));
                    if (user != null && coach != null)
                        text.append("    ").append(r.getIntValue("exfF") == 1 ? "用户" : "学员").append(maskPhone(user.getString("phone")))
                                .append("预约了").append(coach.getString("realname")).append("教练的课程");
                });
        return ok(text.toString());
    }

    // ---------------------------------------------------------------- 教练

    private JSONObject getCoachInfo(long id)
    {
        JSONObject coach = store.find("coach", id);
        return coach == null ? fail("0", "教练不存在") : ok(coachView(coach));
    }

    private JSONObject coachView(JSONObject coach)
    {
        long id = coach.getLongValue("id");
        JSONObject v = copy(coach);
        v.remove("token");
        List<JSONObject> comments = store.where("comment", c -> c.getLongValue("coachId") == id);
        v.put("countComment", comments.size());
        v.put("score", comments.isEmpty() ? "0" : avgRating(comments).setScale(1, RoundingMode.HALF_UP).toPlainString());
        List<JSONObject> reserves = store.where("reserveCourse", r -> r.getLongValue("coachId") == id);
        v.put("sumReserveCourse", reserves.stream().filter(r -> r.getIntValue("reserveStatus") != 2).count());
        v.put("newReserveCourse", reserves.stream().filter(r -> r.getIntValue("reserveStatus") == 1).count());
        v.put("brokerage", money(num(coach.get("brokerage"))));
        List<JSONObject> ranking = accountRanking();
        for (int i = 0; i < ranking.size(); i++)
        {
            if (ranking.get(i).getLongValue("coachId") == id)
                v.put("incomeRanking", i + 1);
        }
        v.put("minPrice", minPrice(store.where("course", c -> c.getLongValue("coachId") == id), coach));
        return v;
    }

    private BigDecimal avgRating(List<JSONObject> comments)
    {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject c : comments)
            sum = sum.add(num(c.get("rating")));
        return sum.divide(BigDecimal.valueOf(comments.size()), 2, RoundingMode.HALF_UP);
    }

    private String minPrice(List<JSONObject> courses, JSONObject coach)
    {
        return courses.stream().map(c -> num(c.get("price"))).min(BigDecimal::compareTo)
                .map(Actions::money).orElse(money(num(coach.get("price"))));
    }

    private JSONObject updateOneCoach(JSONObject p)
    {
        JSONObject coach = store.find("coach", p.getLongValue("id"));
        if (coach == null)
            return fail("0", "教练不存在");
        if (p.containsKey("imageList"))
        {
            Object value = p.get("imageList");
            JSONArray list = value instanceof JSONArray ? (JSONArray) value : JSON.parseArray(String.valueOf(value));
            if (list != null && list.size() > 5)
                return fail("2", "最多只能上传5张照片");
            JSONArray images = new JSONArray();
            for (int i = 0; list != null && i < list.size(); i++)
            {
                JSONObject image = new JSONObject(true);
                image.put("id", i + 1);
                image.put("imgUrl", list.getJSONObject(i).getString("imgUrl"));
                images.add(image);
            }
            coach.put("imageList", images);
        }
        for (String key : new String[]{"signature", "avatar", "bankCard", "bank", "cardholder"})
        {
            if (p.containsKey(key))
                coach.put(key, p.getString(key));
        }
        coach.put("updateTime", System.currentTimeMillis());
        return done("修改成功");
    }

    private List<JSONObject> enabledCoaches()
    {
        return store.where("coach", c -> c.getIntValue("isEnable") == 1);
    }

    private JSONObject getCoachList(JSONObject p)
    {
        List<JSONObject> coaches = p.containsKey("isEnable")
                ? store.where("coach", c -> c.getIntValue("isEnable") == p.getIntValue("isEnable"))
                : store.table("coach").toJavaList(JSONObject.class);
        return list(views(coaches, this::coachView), p);
    }

    /** 某天有空闲课程的教练，可按时段、驾照类型、场地、科目筛选 */
    private JSONObject getResCoachList(JSONObject p)
    {
        long day = dayStart(p.getString("courseDate"));
        if (day < 0)
            return fail("2", "日期有误");
        String begin = p.getString("beginTime"), end = p.getString("endTime");
        int licenseType = p.getIntValue("licenseType"), subject = p.getIntValue("subject");
        long siteId = p.getLongValue("siteId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject coach : enabledCoaches())
        {
            long id = coach.getLongValue("id");
            List<JSONObject> free = store.where("course", c -> c.getLongValue("coachId") == id
                    && c.getLongValue("courseDate") == day && c.getIntValue("courseStatus") == 0
                    && (subject == 0 || c.getIntValue("subject") == subject)
                    && (licenseType == 0 || c.getIntValue("licenseType") == licenseType)
                    && (siteId == 0 || c.getLongValue("siteId") == siteId)
                    && (isEmpty(begin) || isEmpty(end)
                    || c.getString("beginTime").compareTo(begin) >= 0 && c.getString("endTime").compareTo(end) <= 0));
            if (!free.isEmpty())
            {
                JSONObject v = coachView(coach);
                v.put("minPrice", minPrice(free, coach));
                rows.add(v);
            }
        }
        return list(rows, p);
    }

    /** 某天有课程的教练，按被预约次数从多到少 */
    private JSONObject getHotCoachList(String courseDate)
    {
        long day = dayStart(courseDate);
        if (day < 0)
            return fail("2", "日期有误");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject coach : enabledCoaches())
        {
            long id = coach.getLongValue("id");
            List<JSONObject> courses = store.where("course", c -> c.getLongValue("coachId") == id && c.getLongValue("courseDate") == day);
            if (!courses.isEmpty())
            {
                JSONObject v = coachView(coach);
                v.put("minPrice", minPrice(courses, coach));
                rows.add(v);
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject v) -> v.getLongValue("sumReserveCourse")).reversed());
        return list(rows.subList(0, Math.min(10, rows.size())), new JSONObject());
    }

    private JSONObject getIsFreeCoachList(JSONObject p)
    {
        return list(views(store.where("coach", c -> c.getIntValue("isEnable") == 1 && c.getIntValue("isFree") == 1), this::coachView), p);
    }

    private JSONObject getCoachCourseArrange(JSONObject p)
    {
        long id = p.getLongValue("id");
        long day = dayStart(p.getString("courseDate"));
        List<JSONObject> courses = store.where("course", c -> c.getLongValue("coachId") == id && c.getLongValue("courseDate") == day);
        if (courses.isEmpty())
            return fail("-1", "当天未安排课程");
        JSONObject arrange = new JSONObject(true);
        arrange.put("countCourse", courses.size());
        arrange.put("reserveCourse", courses.stream().filter(c -> c.getIntValue("courseStatus") == 1).count());
        return ok(arrange);
    }

    // ---------------------------------------------------------------- 公司、场地、时段、版本

    private JSONObject getOne(String table, long id, String what)
    {
        JSONObject row = store.find(table, id);
        return row == null ? fail("0", "暂无" + what) : ok(row);
    }

    private JSONObject getTimetableList(JSONObject p)
    {
        List<JSONObject> rows = store.table("timetable").toJavaList(JSONObject.class);
        rows.sort(Comparator.comparingInt((JSONObject t) -> t.getIntValue("periodType")).thenComparing(t -> t.getString("beginTime")));
        return list(rows, p);
    }

    private JSONObject getOneVersion()
    {
        JSONArray versions = store.table("version");
        return versions.isEmpty() ? fail("0", "暂无版本信息") : ok(versions.getJSONObject(versions.size() - 1));
    }

    // ---------------------------------------------------------------- 课程

    private JSONObject courseView(JSONObject course)
    {
        JSONObject v = copy(course);
        JSONObject coach = store.find("coach", course.getLongValue("coachId"));
        JSONObject site = store.find("site", course.getLongValue("siteId"));
        v.put("coachName", coach == null ? "" : coach.getString("realname"));
        v.put("coachAvatar", coach == null ? "" : coach.getString("avatar"));
        v.put("siteName", site == null ? "" : site.getString("name"));
        v.put("isComment", 0);
        return v;
    }

    private JSONObject getCourseList(JSONObject p)
    {
        long from = dateTime(p.getString("beginTime")), to = dateTime(p.getString("endTime"));
        if (from < 0 || to < 0)
            return fail("2", "日期有误");
        long coachId = p.getLongValue("coachId");
        int period = p.getIntValue("periodType"), subject = p.getIntValue("subject");
        List<JSONObject> rows = store.where("course", c -> c.getLongValue("coachId") == coachId
                && c.getLongValue("courseDate") >= from && c.getLongValue("courseDate") <= to
                && (period == 0 || c.getIntValue("periodType") == period)
                && (subject == 0 || c.getIntValue("subject") == subject));
        rows.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("courseDate")).thenComparing(c -> c.getString("beginTime")));
        return list(views(rows, this::courseView), p);
    }

    private JSONObject coachAreTimetable(JSONObject p)
    {
        long from = dateTime(p.getString("beginTime")), to = dateTime(p.getString("endTime"));
        if (from < 0 || to < 0)
            return fail("2", "日期有误");
        long coachId = p.getLongValue("coachId");
        boolean planned = store.first("course", c -> c.getLongValue("coachId") == coachId
                && c.getLongValue("courseDate") >= from && c.getLongValue("courseDate") <= to) != null;
        return planned ? fail("-1", "该日课程已安排") : done("该日尚未安排课程");
    }

    /** 教练安排某一天的课程：先全部检查，再一起建立 */
    private JSONObject uploadCourse(String body)
    {
        JSONArray slots;
        try
        {
            slots = JSON.parseArray(body);
        } catch (RuntimeException e)
        {
            return fail("2", "课程数据有误");
        }
        if (slots == null || slots.isEmpty())
            return fail("2", "请至少安排一节课程");
        List<JSONObject> courses = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++)
        {
            JSONObject s = slots.getJSONObject(i);
            JSONObject coach = store.find("coach", s.getLongValue("coachId"));
            JSONObject site = store.find("site", s.getLongValue("siteId"));
            long day = dayStart(s.getString("courseDate"));
            if (coach == null)
                return fail("0", "教练不存在");
            if (site == null || day < 0 || isEmpty(s.getString("beginTime")) || isEmpty(s.getString("endTime")))
                return fail("2", "课程信息不完整");
            if (store.first("course", c -> c.getLongValue("coachId") == coach.getLongValue("id") && c.getLongValue("courseDate") == day) != null)
                return fail("-1", "该日课程已安排");
            JSONObject course = new JSONObject(true);
            course.put("coachId", coach.getLongValue("id"));
            course.put("courseDate", day);
            course.put("beginTime", s.getString("beginTime"));
            course.put("endTime", s.getString("endTime"));
            course.put("periodType", s.getIntValue("periodType"));
            course.put("subject", s.getIntValue("subject"));
            course.put("licenseType", s.getIntValue("licenseType") == 0 ? coach.getIntValue("licenseType") : s.getIntValue("licenseType"));
            course.put("siteId", site.getLongValue("id"));
            course.put("price", isEmpty(s.getString("price")) ? money(num(coach.get("price"))) : s.getString("price"));
            course.put("courseStatus", 0);
            courses.add(course);
        }
        for (JSONObject course : courses)
            store.insert("course", course);
        return done("上传课程成功");
    }

    // ---------------------------------------------------------------- 预约

    private JSONObject reserveView(JSONObject reserve)
    {
        JSONObject v = copy(reserve);
        JSONObject course = store.find("course", reserve.getLongValue("courseId"));
        JSONObject coach = store.find("coach", reserve.getLongValue("coachId"));
        JSONObject user = store.find("user", reserve.getLongValue("userId"));
        if (course != null)
        {
            JSONObject site = store.find("site", course.getLongValue("siteId"));
            v.put("courseDate", course.getLongValue("courseDate"));
            v.put("courseBeginTime", course.getString("beginTime"));
            v.put("courseEndTime", course.getString("endTime"));
            v.put("periodType", course.getIntValue("periodType"));
            v.put("subject", course.getIntValue("subject"));
            v.put("licenseType", course.getIntValue("licenseType"));
            v.put("siteId", course.getLongValue("siteId"));
            v.put("siteName", site == null ? "" : site.getString("name"));
        }
        if (coach != null)
        {
            JSONObject cv = coachView(coach);
            v.put("coachName", coach.getString("realname"));
            v.put("coachPhone", coach.getString("phone"));
            v.put("coachAvatar", coach.getString("avatar"));
            v.put("countComment", cv.getLongValue("countComment"));
            // 学员端列表按整数分显示星星
            v.put("score", String.valueOf(new BigDecimal(cv.getString("score")).intValue()));
        }
        if (user != null)
        {
            v.put("userName", user.getString("realname"));
            v.put("userPhone", user.getString("phone"));
            v.put("userAvatar", user.getString("avatar"));
        }
        return v;
    }

    /** 学员预约一节空闲课程：课程变为已预约，并给教练发一条预约消息 */
    private JSONObject addOneReserveCourse(JSONObject p)
    {
        JSONObject user = store.find("user", p.getLongValue("userId"));
        JSONObject course = store.find("course", p.getLongValue("courseId"));
        if (user == null)
            return fail("0", "用户不存在");
        if (user.getIntValue("role") != 2)
            return fail("2", "该功能仅限正式学员使用");
        if (course == null)
            return fail("0", "课程不存在");
        if (course.getIntValue("courseStatus") != 0)
            return fail("3", "该课程已被预约");
        JSONObject reserve = book(user, course, 0);
        return ok(reserveView(reserve));
    }

    private JSONObject book(JSONObject user, JSONObject course, int exfF)
    {
        course.put("courseStatus", 1);
        JSONObject reserve = new JSONObject(true);
        reserve.put("userId", user.getLongValue("id"));
        reserve.put("coachId", course.getLongValue("coachId"));
        reserve.put("courseId", course.getLongValue("id"));
        reserve.put("siteId", course.getLongValue("siteId"));
        reserve.put("price", course.getString("price"));
        reserve.put("reserveStatus", 1);
        reserve.put("exfF", exfF);
        reserve.put("beginTime", 0);
        reserve.put("finishTime", 0);
        reserve.put("isPay", 0);
        reserve.put("isComment", 0);
        store.insert("reserveCourse", reserve);
        message(5, 0, course.getLongValue("coachId"), (exfF == 1 ? "用户" : "学员") + nameOf(user) + "预约了您"
                + courseTime(course) + "的" + (exfF == 1 ? "陪驾" : "课程"), user.getString("avatar"));
        return reserve;
    }

    private JSONObject getReserveCourseList(JSONObject p)
    {
        long userId = p.getLongValue("userId"), coachId = p.getLongValue("coachId");
        int status = p.getIntValue("reserveStatus");
        List<JSONObject> rows = store.where("reserveCourse", r -> (userId == 0 || r.getLongValue("userId") == userId)
                && (coachId == 0 || r.getLongValue("coachId") == coachId)
                && (status == 0 || r.getIntValue("reserveStatus") == status)
                && (!p.containsKey("exfF") || r.getIntValue("exfF") == p.getIntValue("exfF")));
        rows.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("id")).reversed());
        return list(views(rows, this::reserveView), p);
    }

    private JSONObject beginOneReserveCourse(long id)
    {
        JSONObject reserve = store.find("reserveCourse", id);
        if (reserve == null)
            return fail("0", "预约不存在");
        if (reserve.getIntValue("reserveStatus") != 1)
            return fail("2", "该预约已结束或已取消");
        if (reserve.getLongValue("beginTime") != 0)
            return fail("3", "课程已经开始了");
        reserve.put("beginTime", System.currentTimeMillis());
        reserve.put("updateTime", System.currentTimeMillis());
        return done("已开始上课");
    }

    /** 教练结束课程：预约完成、待支付，学时佣金记入教练 */
    private JSONObject endOneReserveCourse(long id)
    {
        JSONObject reserve = store.find("reserveCourse", id);
        if (reserve == null)
            return fail("0", "预约不存在");
        if (reserve.getIntValue("reserveStatus") != 1)
            return fail("2", "该预约已结束或已取消");
        if (reserve.getLongValue("beginTime") == 0)
            return fail("3", "学员还未开始学车");
        long now = System.currentTimeMillis();
        reserve.put("reserveStatus", 3);
        reserve.put("finishTime", now);
        reserve.put("updateTime", now);
        reserve.put("isPay", 0);
        BigDecimal rate = num(settings("brokerageRate"));
        BigDecimal brokerage = num(reserve.get("price")).multiply(rate).setScale(0, RoundingMode.HALF_UP);
        reserve.put("brokerage", money(brokerage));
        JSONObject coach = store.find("coach", reserve.getLongValue("coachId"));
        if (coach != null)
        {
            coach.put("brokerage", money(num(coach.get("brokerage")).add(brokerage)));
            JSONObject user = store.find("user", reserve.getLongValue("userId"));
            JSONObject course = store.find("course", reserve.getLongValue("courseId"));
            message(4, 0, coach.getLongValue("id"), "您已完成" + (user == null ? "" : nameOf(user)) + "的"
                    + (course == null ? "" : courseTime(course)) + "课程，学时佣金+¥" + money(brokerage), user == null ? "" : user.getString("avatar"));
        }
        return done("已结束课程");
    }

    /** 学员取消未开始的课程：课程重新可预约；每月最多取消 4 次 */
    private JSONObject cancelOneReserveCourse(long id)
    {
        JSONObject reserve = store.find("reserveCourse", id);
        if (reserve == null)
            return fail("0", "预约不存在");
        if (reserve.getIntValue("reserveStatus") != 1)
            return fail("2", "该预约已结束或已取消");
        if (reserve.getLongValue("beginTime") != 0)
            return fail("3", "课程已经开始，不能取消");
        long monthStart = monthStart(0);
        long cancelled = store.where("reserveCourse", r -> r.getLongValue("userId") == reserve.getLongValue("userId")
                && r.getIntValue("reserveStatus") == 2 && r.getLongValue("updateTime") >= monthStart).size();
        if (cancelled >= 4)
            return fail("4", "本月取消次数已达上限");
        reserve.put("reserveStatus", 2);
        reserve.put("updateTime", System.currentTimeMillis());
        JSONObject course = store.find("course", reserve.getLongValue("courseId"));
        JSONObject user = store.find("user", reserve.getLongValue("userId"));
        if (course != null)
        {
            course.put("courseStatus", 0);
            message(5, 0, reserve.getLongValue("coachId"), (user == null ? "学员" : "学员" + nameOf(user)) + "取消了"
                    + courseTime(course) + "的课程", user == null ? "" : user.getString("avatar"));
        }
        return done("已取消");
    }

    private JSONObject deleteOneReserveCourse(long id)
    {
        JSONObject reserve = store.find("reserveCourse", id);
        if (reserve == null)
            return fail("0", "预约不存在");
        if (reserve.getIntValue("reserveStatus") != 2)
            return fail("2", "只能删除已取消的预约");
        store.remove("reserveCourse", id);
        return done("已删除");
    }

    private List<JSONObject> lastMonthReserves()
    {
        long from = monthStart(-1), to = monthStart(0);
        return store.where("reserveCourse", r -> {
            JSONObject course = store.find("course", r.getLongValue("courseId"));
            return course != null && course.getLongValue("courseDate") >= from && course.getLongValue("courseDate") < to;
        });
    }

    /** 上月被成功预约次数排名 */
    private List<JSONObject> resCourseRanking()
    {
        List<JSONObject> reserves = lastMonthReserves();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject coach : enabledCoaches())
        {
            JSONObject row = rankingRow(coach);
            row.put("countReserve", reserves.stream().filter(r -> r.getLongValue("coachId") == coach.getLongValue("id")
                    && r.getIntValue("reserveStatus") != 2).count());
            rows.add(row);
        }
        rows.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("countReserve")).reversed());
        return rows;
    }

    /** 上月学时佣金收入排名 */
    private List<JSONObject> accountRanking()
    {
        List<JSONObject> reserves = lastMonthReserves();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject coach : enabledCoaches())
        {
            BigDecimal sum = BigDecimal.ZERO;
            for (JSONObject r : reserves)
            {
                if (r.getLongValue("coachId") == coach.getLongValue("id") && r.getIntValue("reserveStatus") == 3)
                    sum = sum.add(num(r.get("brokerage")));
            }
            JSONObject row = rankingRow(coach);
            row.put("sumMoney", money(sum));
            rows.add(row);
        }
        rows.sort(Comparator.comparing((JSONObject r) -> num(r.get("sumMoney"))).reversed());
        return rows;
    }

    private static JSONObject rankingRow(JSONObject coach)
    {
        JSONObject row = new JSONObject(true);
        row.put("coachId", coach.getLongValue("id"));
        row.put("coachName", coach.getString("realname"));
        row.put("coachAvatar", coach.getString("avatar"));
        return row;
    }

    // ---------------------------------------------------------------- 考试、消息、评价、申请

    private JSONObject addOneReserveExam(JSONObject p)
    {
        JSONObject user = store.find("user", p.getLongValue("userId"));
        long examTime = p.getLongValue("examTime");
        if (user == null)
            return fail("0", "用户不存在");
        if (isEmpty(p.getString("realname")) || isEmpty(p.getString("tel")) || isEmpty(p.getString("subject")))
            return fail("2", "请先完善个人信息");
        if (examTime < dayStart(fmt("yyyy-MM-dd", System.currentTimeMillis())))
            return fail("2", "考试日期不能早于今天");
        JSONObject exam = copy(p);
        exam.put("status", 1);
        store.insert("reserveExam", exam);
        message(2, user.getLongValue("id"), 0, "您已提交" + subjectName(p.getIntValue("subject")) + "考试预约，考试日期："
                + fmt("yyyy-MM-dd", examTime) + "，请等待驾校安排", "");
        return done("申请成功");
    }

    private JSONObject getMsgList(JSONObject p)
    {
        int type = p.getIntValue("type");
        long userId = p.getLongValue("userId"), coachId = p.getLongValue("coachId");
        List<JSONObject> rows = store.where("msg", m -> (type == 0 || m.getIntValue("type") == type)
                && (userId == 0 || m.getLongValue("userId") == userId)
                && (coachId == 0 || m.getLongValue("coachId") == coachId));
        rows.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("createTime")).reversed());
        return list(rows, p);
    }

    private void message(int type, long userId, long coachId, String content, String exfA)
    {
        JSONObject msg = new JSONObject(true);
        msg.put("type", type);
        msg.put("userId", userId);
        msg.put("coachId", coachId);
        msg.put("content", content);
        msg.put("exfA", exfA == null ? "" : exfA);
        store.insert("msg", msg);
    }

    /** 评价教练：教练的评分和评价数随之变化，对应预约记为已评价 */
    private JSONObject addOneComment(JSONObject p)
    {
        JSONObject coach = store.find("coach", p.getLongValue("coachId"));
        JSONObject user = store.find("user", p.getLongValue("userId"));
        int rating = p.getIntValue("rating");
        if (coach == null)
            return fail("0", "教练不存在");
        if (user == null)
            return fail("0", "用户不存在");
        if (rating < 1 || rating > 5)
            return fail("2", "请选择1到5星的评分");
        long courseId = p.getLongValue("courseId");
        JSONObject comment = new JSONObject(true);
        comment.put("coachId", coach.getLongValue("id"));
        comment.put("userId", user.getLongValue("id"));
        comment.put("courseId", courseId);
        comment.put("rating", rating);
        comment.put("content", p.containsKey("content") ? p.getString("content") : "");
        store.insert("comment", comment);
        if (courseId > 0)
        {
            for (JSONObject r : store.where("reserveCourse", r -> r.getLongValue("userId") == user.getLongValue("id")
                    && r.getLongValue("courseId") == courseId))
                r.put("isComment", 1);
        }
        message(4, 0, coach.getLongValue("id"), (user.getIntValue("role") == 2 ? "学员" : "用户") + nameOf(user) + "给了您"
                + rating + "星评价" + (isEmpty(comment.getString("content")) ? "" : "：" + comment.getString("content")), user.getString("avatar"));
        return done("评价成功");
    }

    private JSONObject getCommentList(JSONObject p)
    {
        long coachId = p.getLongValue("coachId");
        List<JSONObject> rows = store.where("comment", c -> coachId == 0 || c.getLongValue("coachId") == coachId);
        rows.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("createTime")).reversed());
        return list(views(rows, c -> {
            JSONObject v = copy(c);
            JSONObject user = store.find("user", c.getLongValue("userId"));
            v.put("userPhone", user == null ? "" : user.getString("phone"));
            v.put("userAvatar", user == null ? "" : user.getString("avatar"));
            return v;
        }), p);
    }

    private JSONObject addOneApplyTrial(JSONObject p)
    {
        if (isEmpty(p.getString("linkname")) || !isPhone(p.getString("phone")))
            return fail("2", "请填写联系人和正确的手机号码");
        if (isEmpty(p.getString("coachName")))
            return fail("2", "请选择教练");
        store.insert("applyTrial", copy(p));
        return done("申请成功");
    }

    private JSONObject addOneCar(JSONObject p)
    {
        if (store.find("user", p.getLongValue("userId")) == null)
            return fail("0", "用户不存在");
        if (isEmpty(p.getString("title")) || isEmpty(p.getString("model")) || isEmpty(p.getString("info")))
            return fail("2", "请填写完整的服务信息");
        JSONObject car = copy(p);
        car.put("status", 1);
        store.insert("car", car);
        return done("提交成功");
    }

    private JSONObject addOneFeedback(JSONObject p)
    {
        if (isEmpty(p.getString("content")))
            return fail("2", "请填写反馈内容");
        store.insert("feedback", copy(p));
        return done("提交成功");
    }

    // ---------------------------------------------------------------- 支付、提现

    private JSONObject payView(JSONObject pay)
    {
        JSONObject v = copy(pay);
        JSONObject coach = store.find("coach", pay.getLongValue("coachId"));
        v.put("coachName", coach == null ? "" : coach.getString("realname"));
        v.put("coachAvatar", coach == null ? "" : coach.getString("avatar"));
        return v;
    }

    /** 用保证金支付已完成的课程 */
    private JSONObject addOneBailPay(JSONObject p)
    {
        JSONObject user = store.find("user", p.getLongValue("userId"));
        JSONObject reserve = store.find("reserveCourse", p.getLongValue("reserveCourseId"));
        String refused = checkPayable(user, reserve);
        if (refused != null)
            return fail("2", refused);
        BigDecimal price = num(reserve.get("price"));
        BigDecimal bail = num(user.get("bail"));
        if (bail.compareTo(price) < 0)
            return fail("3", "保证金余额不足");
        user.put("bail", money(bail.subtract(price)));
        reserve.put("isPay", 1);
        JSONObject pay = newPay(user, reserve.getLongValue("coachId"), 3, price, BigDecimal.ZERO, price);
        pay.put("reserveCourseId", reserve.getLongValue("id"));
        pay.put("courseId", reserve.getLongValue("courseId"));
        pay.put("reserveTime", reserve.getLongValue("createTime"));
        pay.put("finishTime", reserve.getLongValue("finishTime"));
        pay.put("payStatus", 2);
        return done("支付成功");
    }

    private static String checkPayable(JSONObject user, JSONObject reserve)
    {
        if (user == null || reserve == null || reserve.getLongValue("userId") != user.getLongValue("id"))
            return "订单不存在";
        if (reserve.getIntValue("reserveStatus") != 3)
            return "课程还未完成";
        if (reserve.getIntValue("isPay") == 1)
            return "该课程已支付";
        return null;
    }

    private JSONObject newPay(JSONObject user, long coachId, int channel, BigDecimal total, BigDecimal payment, BigDecimal deductions)
    {
        JSONObject pay = new JSONObject(true);
        pay.put("userId", user.getLongValue("id"));
        pay.put("coachId", coachId);
        pay.put("payChannel", channel);
        pay.put("payStatus", 1);
        pay.put("totalAmount", money(total));
        pay.put("payment", money(payment));
        pay.put("deductions", money(deductions));
        store.insert("pay", pay);
        pay.put("extData", "JX" + fmt("yyyyMMddHHmmss", System.currentTimeMillis()) + pay.getLongValue("id"));
        return pay;
    }

    private JSONObject getPayList(JSONObject p)
    {
        long userId = p.getLongValue("userId");
        List<JSONObject> rows = store.where("pay", x -> x.getLongValue("userId") == userId);
        rows.sort(Comparator.comparingLong((JSONObject x) -> x.getLongValue("id")).reversed());
        return list(views(rows, this::payView), p);
    }

    private JSONObject getOnePay(String extData)
    {
        JSONObject pay = store.first("pay", x -> extData.equals(x.getString("extData")));
        return pay == null ? fail("0", "未找到支付记录") : ok(payView(pay));
    }

    private JSONObject getAlipaySign(JSONObject p)
    {
        String orderInfo = p.getString("orderInfo");
        if (isEmpty(orderInfo))
            return fail("2", "订单信息为空");
        return ok(Base64.getEncoder().encodeToString(digest("SHA-256", orderInfo + settingsText("signKey"))));
    }

    /**
     * 支付服务：WxPayServlet/AlipayPayServlet 支付已完成的课程，WxSprringPayServlet/AlipaySprringPayServlet
     * 预付一节陪驾课程。各开一条待支付记录，回答 WXPayOrderModel 或 AlipayModel；拒绝时回答一句提示文字。
     */
    Object payServlet(String name, Map<String, String> q)
    {
        JSONObject user = store.find("user", longOf(q.get("userId")));
        boolean companion = name.contains("Sprring");
        JSONObject pay;
        String title;
        if (companion)
        {
            JSONObject course = store.find("course", longOf(q.get("courseId")));
            if (user == null || course == null)
                return "订单不存在";
            if (course.getIntValue("courseStatus") != 0)
                return "该课程已被预约";
            BigDecimal total = num(course.get("price"));
            pay = newPay(user, course.getLongValue("coachId"), (int) longOf(q.get("payChannel")), total, total, BigDecimal.ZERO);
            pay.put("courseId", course.getLongValue("id"));
            pay.put("siteId", course.getLongValue("siteId"));
            pay.put("reserveTime", System.currentTimeMillis());
            title = "陪驾服务";
        } else
        {
            JSONObject reserve = store.find("reserveCourse", longOf(q.get("reserveCourseId")));
            String refused = checkPayable(user, reserve);
            if (refused != null)
                return refused;
            BigDecimal deductions = num(q.get("deductions")), payment = num(q.get("payment"));
            if (deductions.compareTo(num(user.get("bail"))) > 0)
                return "保证金余额不足";
            if (payment.signum() <= 0)
                return "支付金额有误";
            pay = newPay(user, reserve.getLongValue("coachId"), (int) longOf(q.get("payChannel")), num(reserve.get("price")), payment, deductions);
            pay.put("reserveCourseId", reserve.getLongValue("id"));
            pay.put("courseId", reserve.getLongValue("courseId"));
            pay.put("reserveTime", reserve.getLongValue("createTime"));
            pay.put("finishTime", reserve.getLongValue("finishTime"));
            title = "学时费用";
        }
        String extData = pay.getString("extData");
        JSONObject order = new JSONObject(true);
        if (name.startsWith("Wx"))
        {
            order.put("appid", settingsText("wxAppId"));
            order.put("partnerid", settingsText("wxPartnerId"));
            order.put("prepayid", "wx" + extData);
            order.put("noncestr", Long.toHexString(random.nextLong()));
            order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            order.put("package", "Sign=WXPay");
            order.put("sign", hex(digest("MD5", order.toJSONString() + settingsText("signKey"))).toUpperCase());
            order.put("extDate", extData);
        } else
        {
            order.put("out_trade_no", extData);
            order.put("subject", title);
            order.put("body", title + "¥" + pay.getString("payment"));
            order.put("total_fee", pay.getString("payment"));
            order.put("notify_url", base + "/info/AlipayNotifyServlet");
        }
        return order;
    }

    /** 测试用：把支付服务开出的待支付记录记为已支付，并完成它带来的变化 */
    void markPaid(String extData)
    {
        JSONObject pay = store.first("pay", x -> extData != null && extData.equals(x.getString("extData")) && x.getIntValue("payStatus") == 1);
        if (pay == null)
            throw new IllegalArgumentException("no pending pay record with extData " + extData);
        pay.put("payStatus", 2);
        pay.put("updateTime", System.currentTimeMillis());
        JSONObject user = store.find("user", pay.getLongValue("userId"));
        JSONObject reserve = store.find("reserveCourse", pay.getLongValue("reserveCourseId"));
        if (reserve != null)
        {
            reserve.put("isPay", 1);
            if (user != null)
                user.put("bail", money(num(user.get("bail")).subtract(num(pay.get("deductions")))));
        } else
        {
            JSONObject course = store.find("course", pay.getLongValue("courseId"));
            if (course != null && user != null)
                pay.put("reserveCourseId", book(user, course, 1).getLongValue("id"));
        }
        pay.put("finishTime", pay.getLongValue("finishTime") == 0 ? System.currentTimeMillis() : pay.getLongValue("finishTime"));
    }

    /** 教练申请提现：100 的整数倍，不超过学时佣金，须已绑定银行卡 */
    private JSONObject addOneWithdrawApp(JSONObject p)
    {
        JSONObject coach = store.find("coach", p.getLongValue("coachId"));
        long money = p.getLongValue("money");
        if (coach == null)
            return fail("0", "教练不存在");
        if (money <= 0 || money % 100 != 0)
            return fail("2", "请填写100的整数倍");
        if (isEmpty(coach.getString("bankCard")))
            return fail("3", "请先绑定银行卡");
        BigDecimal brokerage = num(coach.get("brokerage"));
        if (BigDecimal.valueOf(money).compareTo(brokerage) > 0)
            return fail("4", "提现金额大于佣金");
        coach.put("brokerage", money(brokerage.subtract(BigDecimal.valueOf(money))));
        JSONObject apply = new JSONObject(true);
        apply.put("coachId", coach.getLongValue("id"));
        apply.put("money", money);
        apply.put("bankCard", coach.getString("bankCard"));
        apply.put("bank", coach.getString("bank"));
        apply.put("status", 1);
        store.insert("withdrawApp", apply);
        message(4, 0, coach.getLongValue("id"), "您已申请提现¥" + money + "，将转入" + coach.getString("bank") + "尾号"
                + tail(coach.getString("bankCard")) + "的银行卡", coach.getString("avatar"));
        return done("申请提现成功");
    }

    // ---------------------------------------------------------------- 工具

    static JSONObject result(String code, String msg, Object object, long count)
    {
        JSONObject r = new JSONObject(true);
        r.put("responseCode", code);
        r.put("responseMsg", msg);
        r.put("object", object);
        r.put("count", count);
        return r;
    }

    private static JSONObject ok(Object object)
    {
        return result("1", "操作成功", object, 1);
    }

    private static JSONObject done(String msg)
    {
        return result("1", msg, null, 0);
    }

    static JSONObject fail(String code, String msg)
    {
        return result(code, msg, null, 0);
    }

    /** 分页：nowPage 从 1 开始，没有 pageSize 时给出全部；count 为总数 */
    private static JSONObject list(List<JSONObject> rows, JSONObject p)
    {
        int total = rows.size();
        if (total == 0)
            return result("0", "暂无数据", new JSONArray(), 0);
        int size = p.getIntValue("pageSize"), page = Math.max(1, p.getIntValue("nowPage"));
        List<JSONObject> slice = rows;
        if (size > 0)
        {
            int from = (int) Math.min(total, (long) (page - 1) * size);
            slice = rows.subList(from, Math.min(total, from + size));
        }
        return result("1", "获取成功", new JSONArray(new ArrayList<>(slice)), total);
    }

    private static List<JSONObject> views(List<JSONObject> rows, Function<JSONObject, JSONObject> view)
    {
        return rows.stream().map(view).collect(Collectors.toList());
    }

    private static JSONObject copy(JSONObject row)
    {
        return new JSONObject(new LinkedHashMap<>(row));
    }

    private static JSONObject obj(Object params)
    {
        if (params instanceof JSONObject)
            return (JSONObject) params;
        if (params instanceof String && ((String) params).trim().startsWith("{"))
            return JSON.parseObject((String) params);
        return new JSONObject();
    }

    private static String str(Object params)
    {
        return params == null ? "" : params.toString().trim();
    }

    private static long idOf(Object params)
    {
        return params instanceof JSONObject ? ((JSONObject) params).getLongValue("id") : longOf(str(params));
    }

    private static long longOf(String s)
    {
        try
        {
            return s == null ? 0 : new BigDecimal(s.trim()).longValue();
        } catch (NumberFormatException e)
        {
            return 0;
        }
    }

    private JSONObject byPhone(String table, String phone)
    {
        return phone == null ? null : store.first(table, r -> phone.equals(r.getString("phone")));
    }

    private Object settings(String key)
    {
        return store.settings.get(key);
    }

    private String settingsText(String key)
    {
        Object value = settings(key);
        return value == null ? "" : value.toString();
    }

    private static boolean isEmpty(String s)
    {
        return s == null || s.trim().isEmpty();
    }

    private static boolean isPhone(String s)
    {
        return s != null && s.matches("1\\d{10}");
    }

    private static String maskPhone(String phone)
    {
        return phone != null && phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : String.valueOf(phone);
    }

    private static String nameOf(JSONObject user)
    {
        return isEmpty(user.getString("realname")) ? maskPhone(user.getString("phone")) : user.getString("realname");
    }

    private static String tail(String card)
    {
        return card == null || card.length() < 4 ? String.valueOf(card) : card.substring(card.length() - 4);
    }

    private static String subjectName(int subject)
    {
        return subject >= 1 && subject <= 4 ? "科目" + "一二三四".charAt(subject - 1) : "科目";
    }

    private static String courseTime(JSONObject course)
    {
        return fmt("yyyy-MM-dd", course.getLongValue("courseDate")) + " " + course.getString("beginTime") + "-" + course.getString("endTime");
    }

    static BigDecimal num(Object value)
    {
        try
        {
            return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e)
        {
            return BigDecimal.ZERO;
        }
    }

    /** 金额写成不带多余小数的字符串，如 "120"、"12.5" */
    static String money(BigDecimal value)
    {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    static String fmt(String pattern, long time)
    {
        return new SimpleDateFormat(pattern).format(time);
    }

    /** "yyyy-MM-dd"（可带时间）所在日的零点；无法解析时为 -1 */
    private static long dayStart(String text)
    {
        if (text == null || text.trim().length() < 10)
            return -1;
        try
        {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text.trim().substring(0, 10)).getTime();
        } catch (ParseException e)
        {
            return -1;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss"；无法解析时为 -1 */
    private static long dateTime(String text)
    {
        try
        {
            return text == null ? -1 : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text.trim()).getTime();
        } catch (ParseException e)
        {
            return -1;
        }
    }

    /** 往后 offset 个月（负数为往前）第一天的零点 */
    private static long monthStart(int offset)
    {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MONTH, offset);
        return c.getTimeInMillis();
    }

    static byte[] digest(String algorithm, String text)
    {
        try
        {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
