/*
 * Drives the founder's team editor on the startup detail screen: each test opens the editor
 * through openMyStartup, then works the add or edit member screens by tapping the title-bar button
 * and waiting for the toast that each missing or malformed field raises before filling that field
 * in. After a child screen finishes, back() runs the editor's lifecycle again so it redraws, and
 * texts() of the member container confirms the change. A removal is also checked on the backend
 * through serverGet. addMember is the shared way into the add screen: it routes the name through
 * the search screen with openForResult and returnResult, then returns the form with the name
 * filled in.
 */
package com.solnovio.financing.mystartup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.me.MyStarupAddMemberActivity;
import com.solnovio.financing.controller.me.MyStarupEditMemberActivity;
import com.solnovio.financing.controller.startup.MyStartupEditAddMemberSearchActivity;
import com.solnovio.financing.controller.startup.MyStartupEditDetail;
import com.solnovio.financing.view.dialog.DialogConfirm;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

/** The founder adds members (a user found by search, a person by name), changes a role and removes a member. */
public class ManageTeamTest extends MyStartupTestBase {

    @Test
    public void addsUserFoundBySearchAndPersonByName() throws Exception {
        // Logs in as the founder and waits until the startup's name is shown, so the editor's
        // member list is on screen before any row is looked up.
        ActivityController<MyStartupEditDetail> screen = openMyStartup("13800000002", "云帆科技");

        // With found set to true the searched name matches an existing user, so the first save
        // fails on the title alone.
        MyStarupAddMemberActivity add = addMember(screen.get(), "赵资本", true);
        tapTitleButton(add);
        waitToast("请填写担任职务！");
        ((EditText) add.findViewById(R.id.editTitle)).setText("战略顾问");
        tapTitleButton(add);
        waitFinished(add);
        // back() brings the editor to the front again so it redraws; texts() gives each text of
        // the container separately, so the name and the title are matched as separate strings.
        List<String> team = texts(back(screen).findViewById(R.id.panelMembersContainer));
        assertTrue(team.contains("赵资本"));
        assertTrue(team.contains("战略顾问"));

        // With found set to false nobody matches the name, so the form takes it as a new person
        // and also requires an email and an intro.
        add = addMember(screen.get(), "吴新人", false);
        ((EditText) add.findViewById(R.id.editTitle)).setText("设计师");
        EditText email = (EditText) add.findViewById(R.id.editEmail);
        // The checks run in order: an email without an at sign is refused before the missing intro
        // is reported, so each correction brings up the next toast.
        email.setText("wu.example.com");
        tapTitleButton(add);
        waitToast("请填写正确的邮箱！");
        email.setText("wu@example.com");
        tapTitleButton(add);
        waitToast("请填写成员简介！");
        ((EditText) add.findViewById(R.id.editIntro)).setText("负责产品设计");
        tapTitleButton(add);
        waitFinished(add);
        team = texts(back(screen).findViewById(R.id.panelMembersContainer));
        assertTrue(team.contains("吴新人"));
        assertTrue(team.contains("负责产品设计"));
    }

    @Test
    public void changesRoleThenRemovesMember() throws Exception {
        ActivityController<MyStartupEditDetail> screen = openMyStartup("13800000002", "云帆科技");
        // memberRow finds the row that shows the name, and its edit button opens the edit screen
        // prefilled with the current role.
        memberRow(screen.get(), "孙工程师").findViewById(R.id.btnEdit).performClick();
        MyStarupEditMemberActivity edit = follow(MyStarupEditMemberActivity.class);
        EditText title = (EditText) edit.findViewById(R.id.editTitle);
        assertEquals("CTO", title.getText().toString());
        // Clearing the role must raise the same required-title toast as on the add screen.
        title.setText("");
        tapTitleButton(edit);
        waitToast("请填写担任职务！");
        title.setText("技术合伙人");
        tapTitleButton(edit);
        waitFinished(edit);
        assertTrue(texts(memberRow(back(screen), "孙工程师")).contains("技术合伙人"));

        // The edit screen is opened again from the redrawn row, because the earlier edit screen
        // has finished.
        memberRow(screen.get(), "孙工程师").findViewById(R.id.btnEdit).performClick();
        edit = follow(MyStarupEditMemberActivity.class);
        edit.findViewById(R.id.lbDelMember).performClick();
        ((DialogConfirm) ShadowDialog.getLatestDialog()).btnOk.performClick();
        waitToast("删除成员成功");
        waitFinished(edit);
        assertFalse(texts(back(screen).findViewById(R.id.panelMembersContainer)).contains("孙工程师"));
        // The member must be gone from the backend's record of the startup too, not only from the
        // redrawn list.
        assertFalse(serverGet("/startups/201").get("members").toString().contains("孙工程师"));
    }

    /** 添加成员: the name is searched; a found user's row, or the typed name as a new person, fills the form. */
    static MyStarupAddMemberActivity addMember(MyStartupEditDetail detail, String name, boolean found) throws Exception {
        detail.findViewById(R.id.btnAddMember).performClick();
        MyStarupAddMemberActivity add = follow(MyStarupAddMemberActivity.class);
        // Saving with no name must be refused with the name toast before the name picker is used.
        tapTitleButton(add);
        waitToast("请填写成员姓名！");
        add.findViewById(R.id.panelName).performClick();
        // Tapping the name panel starts the search screen for a result; openForResult builds that
        // screen from the started intent and fails if a different screen was started.
        MyStartupEditAddMemberSearchActivity search = openForResult(add, MyStartupEditAddMemberSearchActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.txtSearch);
        // When the person should not be found, a known user's name is searched first, so the list
        // fills with rows that the later keyword has to clear.
        keyword.setText(found ? name : "赵资本");
        final ListView users = (ListView) search.findViewById(R.id.lsUsers);
        // Search results arrive asynchronously, so this polls until the list has at least one row.
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return users.getChildCount() > 0;
            }
        });
        if (found) {
            // The first text of the first row must be the searched name, and that row is the one
            // picked.
            assertEquals(name, texts(users.getChildAt(0)).get(0));
            users.getChildAt(0).performClick();
        } else {
            keyword.setText(name);   // nobody has this name: the rows found before go
            waitWithClock(new Callable<Boolean>() {
                public Boolean call() {
                    return users.getCount() == 0;
                }
            });
            // Once the list is empty, the add-new panel hands the typed name back as a new person.
            search.findViewById(R.id.panelAddNew).performClick();
        }
        // returnResult requires the search screen to be finishing, and it delivers that screen's
        // result code and intent to the add screen.
        returnResult(search, add);
        assertEquals(name, ((TextView) add.findViewById(R.id.editName)).getText().toString());
        return add;
    }

    /**
     * Scans the container's direct children in order and returns the first whose texts contain the
     * name; if no row matches, the test fails with an AssertionError instead of getting null.
     */
    static View memberRow(MyStartupEditDetail detail, String name) {
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.panelMembersContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no member " + name);
    }
}
