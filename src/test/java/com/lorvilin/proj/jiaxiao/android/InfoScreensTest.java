/*
 * Drives the information screens a guest reaches, end to end under Robolectric. Each test enters
 * as a guest from LoginActivity, taps rows and tabs by their visible text, and follows each
 * recorded intent into the next activity. The tap, next and texts helpers walk the decor view
 * tree, so assertions compare what a user would see against records read from StandInServer.
 * Asynchronous loads are awaited with StandIn.idleUntil on a visible condition before any view is
 * read. The server is started once per class by the static @BeforeClass hook.
 */
package com.lorvilin.proj.jiaxiao.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.lorvilin.proj.jiaxiao.android.activity.AboutUsActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CompanyIntroActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CompanyIntroChildActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CustomerServiceActivity;
import com.lorvilin.proj.jiaxiao.android.activity.FeedbackActivity;
import com.lorvilin.proj.jiaxiao.android.activity.FieldIntroActivity;
import com.lorvilin.proj.jiaxiao.android.activity.FieldIntroDetailActivity;
import com.lorvilin.proj.jiaxiao.android.activity.LoginActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.activity.TeachersIntroActivity;
import com.lorvilin.proj.jiaxiao.android.activity.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The information screens, reached from the guest's Home and Settings tabs. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends StandIn {

    /**
     * JUnit runs this once, before the first test of the class, which is why it must be static.
     */
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /**
     * setup() drives LoginActivity through create, start and resume before the guest-entry label
     * is tapped. The MainActivity is then built from the intent the login screen started. Every
     * test in this class begins here, so a change to that label breaks all of them.
     */
    static MainActivity guest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, "暂不登录，先去看看");
        return next(login, MainActivity.class);
    }

    /**
     * After the click, the main looper is drained so that posted fragment switches and layouts
     * finish before the test searches the new tab for text.
     */
    static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(main.getMainLooper()).idle();
    }

    /** Taps the shown view with this text (or the clickable row around it), as a finger does. */
    static void tap(Activity activity, String text) {
        // Only the activity window's decor view is searched here; dialogs live in their own
        // windows, so tests pass a dialog's decor view to the View overload instead.
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) {
        View v = StandIn.withText(root, text);
        assertNotNull("no shown view " + text, v);
        // Labels inside rows are often plain TextViews while the row owns the click, so the search
        // climbs parents until it reaches a clickable view.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Robolectric records started intents instead of launching them, and getNextStartedActivity
     * removes the one it returns, so each call consumes one intent. The target is built with that
     * same intent so its extras reach onCreate.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The walk is depth-first, with a parent before its children in child-index order, so list
     * order can be compared with record order. Only non-empty TextViews (EditTexts and Buttons
     * included) that pass isShown are kept. Because isShown also checks every ancestor, hidden
     * tabs and gone panels add nothing.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * The check fails unless the latest dialog exists and is still showing, so a dismissed earlier
     * dialog cannot satisfy a later assertion.
     */
    static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return texts(d.getWindow().getDecorView());
    }

    @Test
    public void aboutUsFromSettings() {
        MainActivity main = guest();
        tab(main, R.id.tvp_setting);
        tap(main, "关于我们");
        AboutUsActivity about = next(main, AboutUsActivity.class);
        assertTrue(texts(about).contains("关于我们"));
        String intro = ((TextView) about.findViewById(R.id.tv_intro)).getText().toString();
        // The text must open with the heading followed by a newline, and no literal <b> tag may
        // remain in it.
        assertTrue(intro.startsWith("关于我们\n") && intro.contains("收费方式") && !intro.contains("<b>"));
    }

    @Test
    public void companyMenuOpensTheIntroWithItsImages() {
        MainActivity main = guest();
        tap(main, "公司介绍");
        CompanyIntroActivity menu = next(main, CompanyIntroActivity.class);
        tap(menu, "师资力量");
        // For these two rows only the target class is checked. Popping each intent ensures the
        // next tap is read fresh.
        assertEquals(TeachersIntroActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        tap(menu, "场地介绍");
        assertEquals(FieldIntroActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        tap(menu, "公司简介");
        CompanyIntroChildActivity intro = next(menu, CompanyIntroChildActivity.class);
        TextView text = intro.findViewById(R.id.tv_intro);
        // The intro text is filled asynchronously, so the comparison waits until it is non-empty.
        StandIn.idleUntil(() -> text.getText().length() > 0);
        JSONObject company = StandInServer.records("company").getJSONObject(0);
        assertEquals(company.getString("intor"), text.getText().toString());
        // Only ImageView children are counted. The count must equal the size of the imageList in
        // the first company record; for example, three URLs must give three images.
        LinearLayout container = intro.findViewById(R.id.ll_container);
        int images = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            images += container.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        assertEquals(company.getJSONArray("imageList").size(), images);
    }

    @Test
    public void sitesSplitBySubjectAndOpenTheirPages() {
        MainActivity main = guest();
        tap(main, "公司介绍");
        CompanyIntroActivity menu = next(main, CompanyIntroActivity.class);
        tap(menu, "场地介绍");
        FieldIntroActivity fields = next(menu, FieldIntroActivity.class);
        // The first grid is expected to hold subject-two sites and the second grid every other
        // site.
        GridView sub2 = fields.findViewById(R.id.nsgv1), sub3 = fields.findViewById(R.id.nsgv2);
        StandIn.idleUntil(() -> sub2.getAdapter().getCount() > 0);
        List<String> names2 = new ArrayList<>(), names3 = new ArrayList<>();
        // Records are split in server order: sub == 2 goes to names2, and any other value goes to
        // names3.
        for (Object o : StandInServer.records("site")) {
            JSONObject s = (JSONObject) o;
            (s.getIntValue("sub") == 2 ? names2 : names3).add(s.getString("name"));
        }
        // One more idle after the adapter fills lets both grids lay out their item views, so
        // texts() can find them.
        shadowOf(fields.getMainLooper()).idle();
        assertEquals(names2, texts(sub2));
        assertEquals(names3, texts(sub3));

        // a subject-two site with two images: pages, text and "i/N"
        shadowOf(sub2).performItemClick(1);
        FieldIntroDetailActivity detail = next(fields, FieldIntroDetailActivity.class);
        TextView indicator = detail.findViewById(R.id.tv_indicator);
        StandIn.idleUntil(() -> indicator.getText().length() > 0);
        // The record is matched by name; if names repeat, the last match wins.
        JSONObject site = null;
        for (Object o : StandInServer.records("site")) {
            if (names2.get(1).equals(((JSONObject) o).getString("name"))) {
                site = (JSONObject) o;
            }
        }
        int pages = site.getJSONArray("imageList").size();
        // The indicator reads current/total and starts at 1. With two images it shows 1/2, and
        // after moving to the last page it shows 2/2.
        assertEquals("1/" + pages, indicator.getText().toString());
        assertTrue(texts(detail).contains(site.getString("name")));
        assertTrue(texts(detail).contains(site.getString("intor")));
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(pages, pager.getAdapter().getCount());
        // Moving the pager must fire its page-change handling, which rewrites the indicator.
        pager.setCurrentItem(pages - 1);
        assertEquals(pages + "/" + pages, indicator.getText().toString());

        // the subject-three grid opens its own sites
        shadowOf(sub3).performItemClick(0);
        Intent third = shadowOf(fields).getNextStartedActivity();
        // The test expects the second site record to be the first item of the subject-three grid,
        // with its id passed as the long extra siteId. The default of 0 makes a missing extra
        // fail.
        assertEquals(StandInServer.records("site").getJSONObject(1).getLongValue("id"), third.getLongExtra("siteId", 0));
    }

    @Test
    public void customerServiceContacts() {
        MainActivity main = guest();
        tap(main, "客户服务");
        CustomerServiceActivity service = next(main, CustomerServiceActivity.class);

        tap(service, "客服电话");
        assertTrue(dialogTexts().contains("是否拨打客服电话:4000000000？"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拨打");
        Intent dial = shadowOf(service).getNextStartedActivity();
        // The dial action with a tel: URI is expected; the app is not expected to place the call
        // itself.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // a phone without QQ: nothing resolves its intent
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(service, "QQ客服");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "打开");
        assertEquals("您未安装QQ", ShadowToast.getTextOfLatestToast());

        tap(service, "微信公众号");
        assertTrue(dialogTexts().contains("微信搜索添加微信公众号：\n示例号"));
        // The WeChat dialog is dismissed first, so dialogTexts reads the email dialog rather than
        // this one.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        tap(service, "客服邮箱");
        assertTrue(dialogTexts().contains("您有任何意见或建议请发送邮件至：\nsupport@mail.example"));
    }

    @Test
    public void feedbackAndReport() {
        MainActivity main = guest();
        tab(main, R.id.tvp_setting);
        tap(main, "意见反馈");
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        // Submitting empty content must only produce the reminder toast.
        tap(feedback, "提交");
        assertEquals("还是说点儿什么吧~", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.et_content)).setText("InfoScreensTest 意见");
        tap(feedback, "提交");
        // A successful submit finishes the activity, so the test waits for that before reading the
        // toast.
        StandIn.idleUntil(feedback::isFinishing);
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        // The default spinner choice is stored with type 2, and the second choice (index 1) with
        // type 1.
        assertEquals(2, feedbackType("InfoScreensTest 意见"));

        // The first FeedbackActivity has finished, so the screen is opened again from the same
        // MainActivity.
        tab(main, R.id.tvp_setting);
        tap(main, "意见反馈");
        FeedbackActivity report = next(main, FeedbackActivity.class);
        Spinner type = report.findViewById(R.id.acs);
        type.setSelection(1);
        // Idling lets the spinner's selection callback run before the submit reads it.
        shadowOf(report.getMainLooper()).idle();
        ((EditText) report.findViewById(R.id.et_content)).setText("InfoScreensTest 举报");
        tap(report, "提交");
        StandIn.idleUntil(report::isFinishing);
        assertEquals("举报成功，我们会尽快核实并处理！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, feedbackType("InfoScreensTest 举报"));
    }

    /**
     * The helper returns the type of the first feedback record whose content matches exactly, or
     * -1 if none matches. A submission that never reached the server then fails the equality check
     * instead of throwing.
     */
    private static int feedbackType(String content) {
        for (Object o : StandInServer.records("feedback")) {
            if (content.equals(((JSONObject) o).getString("content"))) {
                return ((JSONObject) o).getIntValue("type");
            }
        }
        return -1;
    }

    @Test
    public void bannerOpensItsPage() throws Exception {
        MainActivity main = guest();
        ConvenientBanner<?> banner = main.findViewById(R.id.convenientBanner);
        // The banner pager gets its adapter only after banner data loads, so the wait checks both
        // that the adapter is non-null and that it is non-empty.
        StandIn.idleUntil(() -> banner.getViewPager().getAdapter() != null && banner.getViewPager().getAdapter().getCount() > 0);
        ViewPager pager = banner.getViewPager();
        // The pager can hold several page views. The one whose left edge equals the pager's scroll
        // offset is the page on screen, so only that page is clicked.
        int item = pager.getCurrentItem();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        WebViewActivity web = next(main, WebViewActivity.class);
        // The pager's current item is used directly as the index into the banner records.
        JSONObject row = StandInServer.records("banner").getJSONObject(item);
        assertTrue(texts(web).contains(row.getString("title")));
        WebView view = findWebView(web.getWindow().getDecorView());
        assertEquals(row.getString("linkUrl"), shadowOf(view).getLastLoadedUrl());
        // The link is also fetched outside the app, to show that the page itself answers 200 and
        // contains the banner title.
        HttpURLConnection page = (HttpURLConnection) new URL(row.getString("linkUrl")).openConnection();
        try (InputStream in = page.getInputStream()) {
            assertEquals(200, page.getResponseCode());
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains(row.getString("title")));
        }
    }

    /**
     * The search is depth-first and returns the first WebView found, or null if the tree has none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
