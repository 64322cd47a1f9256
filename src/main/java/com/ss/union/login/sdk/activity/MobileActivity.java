/*
 * Static starters build an Intent that carries a page index plus extras such as an action type,
 * pay data, an announcement list or a page_args Bundle. showPage reads them and picks the first
 * page. Page 9, page 13, page 17, pages 201-206 and pay launches each have their own branch, and
 * any other index is resolved through getPageClass and built by reflection. Inside the screen,
 * replaceFragment swaps the page in the content view and pushFragment stacks a page on the back
 * stack. Back presses go to FragmentBackHelper first.
 */
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.FragmentBackHelper;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.fragment.AnnounceFragment;
import com.ss.union.login.sdk.fragment.BindAccountFragment;
import com.ss.union.login.sdk.fragment.LoginSelectFragment;
import com.ss.union.login.sdk.fragment.MobileLoginFragment;
import com.ss.union.login.sdk.fragment.PayFragment;
import com.ss.union.login.sdk.fragment.RealNameAuthFragment;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.onekey.scene.LoginFragment;
import com.ss.union.login.sdk.onekey.scene.SwitchAccountFragment;
import com.ss.union.login.sdk.onekey.scene.VisitorBindFragment;

import java.util.ArrayList;

/**
 * Host of every SDK page (login, bind, switch account, pay, real name, announcements and the
 * anti-addiction tips), shown over the game. The page comes from the "page" extra; its result
 * goes to GameSdkManager.onActivityResult through PageHostActivity.
 */
public class MobileActivity extends PageHostActivity {
    private static final String TAG = "MobileActivity";

    public static void startLogin(Activity activity, int page) {
        startAction(activity, page, "action_type_login");
    }

    public static void startBind(Activity activity, int page) {
        startAction(activity, page, "action_type_bind");
    }

    public static void startSwitchAccount(Activity activity, int page) {
        startAction(activity, page, "action_type_switch");
    }

    /**
     * Login, bind and switch differ only in action_type, which showPage reads for page 9 to choose
     * the login, visitor bind or switch account page.
     */
    private static void startAction(Activity activity, int page, String actionType) {
        Intent intent = createIntent(activity, page);
        intent.putExtra("action_type", actionType);
        // Started without asking for a result, so the page's result reaches only GameSdkManager,
        // through the outer instance.
        activity.startActivity(intent);
    }

    public static void startPay(Activity activity, String cashDeskUrl, String orderNo, String wxRefer) {
        // Page 0 matches none of the index branches, so showPage reaches the pay_url check and
        // opens the cash desk page.
        Intent intent = createIntent(activity, 0);
        intent.putExtra("pay_url", cashDeskUrl);
        intent.putExtra("pay_order", orderNo);
        intent.putExtra("pay_refer", wxRefer);
        activity.startActivity(intent);
    }

    public static void showAnnouncements(Context context, int page, ArrayList<AnnounceInfo> announceInfos) {
        Intent intent = createIntent(context, page);
        // The ArrayList goes in as a Serializable, and showPage reads it back with
        // getSerializableExtra for page 13.
        intent.putExtra("announce_list", announceInfos);
        context.startActivity(intent);
    }

    public static void start(Context context, int page) {
        context.startActivity(createIntent(context, page));
    }

    public static void start(Context context, int page, User user, boolean fromLogin, Bundle extra,
                             boolean canNotClosed, int realNameType) {
        // extra is merged last, so any of its keys that match user, can_not_closed, from_login or
        // real_name_type override the values set here.
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putBoolean("can_not_closed", canNotClosed);
        args.putBoolean("from_login", fromLogin);
        args.putInt("real_name_type", realNameType);
        if (extra != null) {
            args.putAll(extra);
        }
        Intent intent = createIntent(context, page);
        intent.putExtra("page_args", args);
        context.startActivity(intent);
    }

    private static Intent createIntent(Context context, int page) {
        Intent intent = new Intent(context, MobileActivity.class);
        intent.putExtra("page", page);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
        // PageHostActivity clears the flags on its inner launch, so only the outer instance gets
        // this flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Page class of an index that pages pass as their back target; null for unknown ones.
     */
    public static Class getPageClass(int page) {
        // Example: 7 gives BindAccountFragment. showPage handles 13 and 17 in their own branches,
        // so its fallback reaches only 1, 3 and 7 from this switch.
        switch (page) {
            case 1:
                return LoginSelectFragment.class;
            case 3:
                return MobileLoginFragment.class;
            case 7:
                return BindAccountFragment.class;
            case 13:
                return AnnounceFragment.class;
            case 17:
                return RealNameAuthFragment.class;
            default:
                return null;
        }
    }

    @Override
    protected void showPage(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // After recreation the fragment manager brings the pages back, and building them again
            // would stack duplicates.
            return;
        }
        Intent intent = getIntent();
        int page = intent.getIntExtra("page", 0);
        String actionType = intent.getStringExtra("action_type");
        LogUtils.debug(TAG, "onCreate page:" + page + ",action:" + actionType);
        // Page 9 with no action type, as sent by start(context, 9), opens the login page.
        if (page == 9) {
            if ("action_type_bind".equals(actionType)) {
                replaceFragment(VisitorBindFragment.newInstance());
            } else if ("action_type_switch".equals(actionType)) {
                replaceFragment(SwitchAccountFragment.newInstance());
            } else {
                replaceFragment(LoginFragment.newInstance());
            }
        } else if (page == 13) {
            ArrayList<AnnounceInfo> list = (ArrayList<AnnounceInfo>) intent.getSerializableExtra("announce_list");
            // The first announcement ends on top; closing one shows the next.
            for (int i = list.size() - 1; i >= 0; i--) {
                Fragment fragment = AnnounceFragment.newInstance(list.get(i));
                // Example with three items: index 2 replaces the content, then index 1 and index 0
                // are added on the back stack as announce1 and announce0. Index 0 shows first and
                // back reveals index 1. An empty list adds no page.
                if (i == list.size() - 1) {
                    replaceFragment(fragment);
                } else {
                    // These commits queue after the replace above, so pages are added in loop
                    // order.
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "announce" + i)
                            .addToBackStack("announce" + i).commit();
                }
            }
        } else if (page == 17) {
            // page_args is the Bundle built by the long start overload; when another starter
            // opened page 17 it is null.
            replaceFragment(RealNameAuthFragment.newInstance(intent.getBundleExtra("page_args")));
        } else if (page >= 201 && page <= 206) {
            // Pages 201-206 show only a dialog, with no fragment.
            showAntiAddictionTip(page);
        } else if (intent.hasExtra("pay_url")) {
            replaceFragment(PayFragment.newInstance(intent.getStringExtra("pay_url"), intent.getStringExtra("pay_order"),
                    intent.getStringExtra("pay_refer"), "收银台"));
        } else {
            Class pageClass = getPageClass(page);
            if (pageClass == null) {
                finish();
                return;
            }
            Bundle args = new Bundle();
            // Only action_type reaches these pages as an argument.
            args.putString("action_type", actionType);
            try {
                // Reflection needs a public no-argument constructor; any failure is logged and
                // closes the screen.
                Fragment fragment = (Fragment) pageClass.newInstance();
                fragment.setArguments(args);
                replaceFragment(fragment);
            } catch (Exception e) {
                LogUtils.error(TAG, "can not open page " + page + ": " + e);
                finish();
            }
        }
    }

    /**
     * Anti-addiction tips 201-206: the text of the page, closed by its button.
     */
    private void showAntiAddictionTip(int page) {
        // Example: page 203 reads the string named lg_anti_addiction_tip_203. Because the dialog
        // cannot be cancelled, its button, which finishes the page instance, is the only way out.
        new AlertDialog.Builder(this)
                .setTitle(ResourceUtils.getInstance().getString("lg_anti_addiction_tip_title"))
                .setMessage(ResourceUtils.getInstance().getString("lg_anti_addiction_tip_" + page))
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getInstance().getString("lg_anti_addiction_tip_ok"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .show();
    }

    public void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * @param clearStack drop the pages on the back stack first (returning to an indexed page)
     */
    public void replaceFragment(Fragment fragment, boolean clearStack) {
        FragmentManager manager = getSupportFragmentManager();
        if (clearStack) {
            // Pops every back stack entry at once before the replace, so no older page stays under
            // the new one.
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // commitAllowingStateLoss lets the swap run even after the activity saved its state.
        manager.beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    /**
     * Shows next over current; back returns to current. The tag is the back stack entry's name,
     * which BaseLoginFragment.isInBackStack looks for.
     */
    public void pushFragment(Fragment current, Fragment next) {
        // Example: with two entries on the stack, pushing a page of class X gets the name of X's
        // full class plus #2, so the same class pushed twice gets different names.
        String name = next.getClass().getName() + "#" + getSupportFragmentManager().getBackStackEntryCount();
        // hide keeps current attached with its state; popping this entry undoes both the hide and
        // the add.
        getSupportFragmentManager().beginTransaction().hide(current).add(android.R.id.content, next, name)
                .addToBackStack(name).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Pages get the first claim on back through FragmentBackHelper, and the activity's own
        // handling runs only when it returns false.
        if (!FragmentBackHelper.popBackStack(this)) {
            super.onBackPressed();
        }
    }
}
