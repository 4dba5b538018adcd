/*
 * Robolectric tests of the coach money screens against records held by StandInServer: withdrawal
 * checks and submission, binding and unbinding a bank card, and the paged income ranking. Each
 * test logs in as a coach by phone and opens screens by tapping labelled views through the
 * CoachOrdersTest helpers. It then checks toasts, dialog texts, started intents and the server's
 * coach and withdrawApp records. Those records are shared by all tests in the class, so counts are
 * read before acting. Tests that set a card or add coaches undo it in finally blocks.
 */
package com.lorvilin.proj.jiaxiao.android;

import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.dialogTexts;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.find;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.open;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.pagesThrough;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.tap;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.tapDialog;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.text;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.activity.BindBankCardActivity;
import com.lorvilin.proj.jiaxiao.android.activity.GetMoneyActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MoneyDescActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.StandInServer;

/** Withdrawing, the bank card, the income ranking. */
@RunWith(RobolectricTestRunner.class)
public class CoachMoneyTest extends StandIn {

    /**
     * Runs once before any test, so the server is started before the first login.
     */
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /**
     * Sets the text directly, without key events; the view with this id must be an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Expects a toast rather than a dialog, so each amount passed here must be rejected before
     * confirmation is asked.
     */
    private static void submitShows(GetMoneyActivity money, String amount, String toast) {
        type(money, R.id.tv_money_get, amount);
        tap(money.getWindow().getDecorView(), "申请提现");
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** 陈静 (coach 4) has a card stored as bankCard, as binding stores it, and withdraws. */
    @Test
    public void coachWithACardWithdraws() throws Exception {
        // Writes the card fields straight into the stored coach record, so the withdraw screen
        // finds a card already bound.
        JSONObject coach = find("coach", 4);
        coach.put("bankCard", "6217000000004444");
        coach.put("bank", "中国建设银行");
        coach.put("cardholder", "陈静");
        // Balance and withdrawal count are read before acting, so later checks work on
        // differences. For example, a brokerage of 500 makes the confirm text name a 400 balance
        // after taking 100.
        int balance = Integer.parseInt(coach.getString("brokerage"));
        int withdraws = StandInServer.records("withdrawApp").size();
        MainActivity main = StandIn.login("13800000004", true);
        GetMoneyActivity money = open(main, "申请提现");
        assertEquals("¥" + balance, text(money, R.id.tv_money));
        type(money, R.id.tv_money_get, "100");
        tap(money.getWindow().getDecorView(), "申请提现");
        // The whole dialog text list is the failure message, so a mismatch shows what the dialog
        // actually held.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("你正在提现¥100,提现后余额为¥" + (balance - 100) + ",\n是否确认提现?"));
        tapDialog("提现");
        StandIn.idleUntil(money::isFinishing);
        assertEquals("恭喜您，申请提现成功！", ShadowToast.getTextOfLatestToast());
        // The new application sits at index withdraws, the count taken before submitting.
        assertEquals(withdraws + 1, StandInServer.records("withdrawApp").size());
        JSONObject apply = (JSONObject) StandInServer.records("withdrawApp").get(withdraws);
        assertEquals(4, apply.getIntValue("coachId"));
        assertEquals(100, apply.getIntValue("money"));
        // The coach's brokerage is lowered at once by the amount applied for, kept as a string.
        assertEquals(String.valueOf(balance - 100), find("coach", 4).getString("brokerage"));

        // A fresh withdraw screen checks the help dialog. Confirming it starts ACTION_DIAL with a
        // tel: URI, which opens the dialer rather than placing the call.
        GetMoneyActivity again = open(main, "申请提现");
        tap(again.getWindow().getDecorView(), "有疑问？联系客服");
        assertTrue(dialogTexts().contains("是否拨打客服电话:4001234567？"));
        tapDialog("拨打");
        Intent dial = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    /**
     * 李明 (coach 2, no card): empty, zero, not a multiple of 100, above the balance, then no card;
     * a card bound from that prompt counts on the same screen.
     */
    @Test
    public void withdrawChecksInTheirOrder() throws Exception {
        // The balance is read first so the over-balance amount below can be derived from it.
        int balance = Integer.parseInt(find("coach", 2).getString("brokerage"));
        int withdraws = StandInServer.records("withdrawApp").size();
        GetMoneyActivity money = open(StandIn.login("13800000002", true), "申请提现");
        submitShows(money, "", "请输入提现金额");
        submitShows(money, "0", "当前金额为0，不能提交");
        submitShows(money, "150", "请填写100的整数倍");
        // This is the smallest multiple of 100 above the balance. For example, 350 gives (3 + 1) *
        // 100 = 400. It passes the multiple-of-100 check, so only the balance check can reject it.
        submitShows(money, String.valueOf((balance / 100 + 1) * 100), "输入金额大于佣金，无法提交");
        // 100 passes every amount check, so the missing card is the only thing left to stop it.
        type(money, R.id.tv_money_get, "100");
        tap(money.getWindow().getDecorView(), "申请提现");
        assertTrue(dialogTexts().contains("您还未绑定银行卡，是否现在去绑定?"));
        tapDialog("确定");
        Intent next = shadowOf(money).getNextStartedActivity();
        assertEquals(BindBankCardActivity.class.getName(), next.getComponent().getClassName());
        // The card prompt only opens the binding screen; no application is recorded.
        assertEquals(withdraws, StandInServer.records("withdrawApp").size());
        try {
            // The withdraw screen stays alive under the binding screen. Tapping submit on it again
            // shows whether it reads the new card on submit.
            BindBankCardActivity bank = Robolectric.buildActivity(BindBankCardActivity.class, next).setup().get();
            bind(bank, "6228480000002222", "招商银行", "李明");
            StandIn.idleUntil(() -> "6228480000002222".equals(text(bank, R.id.tv_bank_card)));
            bank.onBackPressed();
            tap(money.getWindow().getDecorView(), "申请提现");
            assertTrue(dialogTexts().toString(), dialogTexts().contains("你正在提现¥100,提现后余额为¥" + (balance - 100) + ",\n是否确认提现?"));
        } finally {
            // Clears the card even after a failed assertion, because other tests expect coach 2 to
            // have none.
            find("coach", 2).put("bankCard", "");
        }
    }

    /**
     * Opens the add form, fills card, bank and holder, taps bind and confirms in its dialog.
     * Callers wait for the saved result themselves.
     */
    private static void bind(BindBankCardActivity bank, String card, String bankName, String holder) {
        View root = bank.getWindow().getDecorView();
        tap(root, "添加银行卡");
        type(bank, R.id.et_bank_card, card);
        type(bank, R.id.et_bank, bankName);
        type(bank, R.id.et_card_holder, holder);
        tap(root, "绑定");
        tapDialog("绑定");
    }

    /** 张伟 (coach 3, no card) binds a card and unbinds it again. */
    @Test
    public void coachBindsAndUnbindsHisCard() throws Exception {
        MainActivity main = StandIn.login("13800000003", true);
        BindBankCardActivity bank = open(main, "绑定银行卡");
        View root = bank.getWindow().getDecorView();
        bind(bank, "6228480000003333", "中国农业银行", "张伟");
        // Waits on both the server record and the screen, since saving and redrawing finish after
        // the tap returns.
        StandIn.idleUntil(() -> "6228480000003333".equals(find("coach", 3).getString("bankCard")));
        StandIn.idleUntil(() -> "6228480000003333".equals(text(bank, R.id.tv_bank_card)));
        assertEquals("中国农业银行", find("coach", 3).getString("bank"));
        assertEquals("张伟", find("coach", 3).getString("cardholder"));
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("中国农业银行", "张伟", "解绑")));
        assertFalse(shown.contains("您还未绑定银行卡"));
        bank.onBackPressed();

        // A newly opened screen must show the card, so it is read back from the server and not
        // from the previous activity.
        BindBankCardActivity bound = open(main, "绑定银行卡");
        assertEquals("6228480000003333", text(bound, R.id.tv_bank_card));
        tap(bound.getWindow().getDecorView(), "解绑");
        tapDialog("解绑");
        // Unbinding leaves bankCard as an empty string; the field is not removed.
        StandIn.idleUntil(() -> "".equals(find("coach", 3).getString("bankCard")));
        StandIn.idleUntil(() -> texts(bound.getWindow().getDecorView()).contains("您还未绑定银行卡"));
        assertFalse(texts(bound.getWindow().getDecorView()).contains("解绑"));
    }

    /** The form checks its fields in order; back from the form returns to the stored state. */
    @Test
    public void bankCardStatesAndChecks() throws Exception {
        BindBankCardActivity bank = open(StandIn.login("13800000002", true), "绑定银行卡");
        View root = bank.getWindow().getDecorView();
        assertTrue(texts(root).contains("您还未绑定银行卡"));
        tap(root, "添加银行卡");
        // Adding hides the ll_unbind_and_add row while the form is shown.
        assertEquals(View.GONE, bank.findViewById(R.id.ll_unbind_and_add).getVisibility());
        // Each tap fills one more field than the last, so the toasts show the checks run in the
        // order card, bank, holder.
        tap(root, "绑定");
        assertEquals("请输入银行卡卡号", ShadowToast.getTextOfLatestToast());
        type(bank, R.id.et_bank_card, "6228480000002222");
        tap(root, "绑定");
        assertEquals("请输入银行卡所属银行名称", ShadowToast.getTextOfLatestToast());
        type(bank, R.id.et_bank, "招商银行");
        tap(root, "绑定");
        assertEquals("请输入持卡人名字", ShadowToast.getTextOfLatestToast());
        // The first back only closes the form and shows the row again. The second back finishes
        // the screen.
        bank.onBackPressed();
        assertFalse(bank.isFinishing());
        assertEquals(View.VISIBLE, bank.findViewById(R.id.ll_unbind_and_add).getVisibility());
        bank.onBackPressed();
        assertTrue(bank.isFinishing());
        // Nothing was stored, since the form never passed its checks.
        assertEquals("", find("coach", 2).getString("bankCard"));
    }

    /** Ranking by last month's income, 10 a page, medals on the first three, the rules dialog. */
    @Test
    public void coachReadsTheIncomeRankingPaged() throws Exception {
        // Adds seven enabled coaches with ids 9501 to 9507 and zero brokerage, so the ranking
        // needs more than one page of 10.
        List<Object> coaches = StandInServer.records("coach");
        for (int i = 1; i <= 7; i++) {
            coaches.add(JSONObject.parseObject("{id:" + (9500 + i) + ",phone:'1380000950" + i + "',realname:'测试教练" + i + "',avatar:'',isEnable:1,brokerage:'0',price:'100',licenseType:1}"));
        }
        try {
            MoneyDescActivity ranking = open(StandIn.login("13800000002", true), "收入排名");
            RecyclerView rv = ranking.<PullToRefreshRecyclerView>findViewById(R.id.ptr_recycler_view).getRefreshableView();
            // Waits until the first row is laid out with its medal view before reading rows by
            // position.
            CoachOrdersTest.first(rv, R.id.iv_desc);
            // Rows 0 and 2 show the medal and row 3 hides it, so only the top three ranks carry
            // one.
            assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.iv_desc).getVisibility());
            assertEquals(View.VISIBLE, rv.getChildAt(2).findViewById(R.id.iv_desc).getVisibility());
            assertEquals(View.GONE, rv.getChildAt(3).findViewById(R.id.iv_desc).getVisibility());
            assertTrue(texts(rv.getChildAt(0)).contains("王建国"));
            // The expected total counts only coaches with isEnable 1, matching what the ranking
            // lists.
            pagesThrough(rv, 10, coaches.stream().filter(c -> ((JSONObject) c).getIntValue("isEnable") == 1).count());
            tap(ranking.getWindow().getDecorView(), "说明");
            assertTrue(dialogTexts().contains("服务说明"));
        } finally {
            // Removes every coach with an id above 9500, which covers the seven added above.
            coaches.removeIf(c -> ((JSONObject) c).getLongValue("id") > 9500);
        }
    }
}
