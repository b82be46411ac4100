/*
 * Supplies the intro ViewPager with one page per step of the chosen sign-up or login flow. The
 * constructor and setIntroMode set the mode and a page count taken from the AuthFlowType code.
 * getItem first reuses a fragment the pager already holds under its tag, and otherwise builds one
 * with the create method for the current mode. Each create method maps a zero-based position to a
 * new fragment and returns null for positions outside its table.
 */
package com.valtevo.lostoncampus.Introduction;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    FragmentManager fragmentManager;
    ViewPager viewPager;

    private AuthFlowType introMode;

    /**
     * Starts at the email sign-up count, which LOGIN_FACEBOOK_NO_EMAIL and LOGIN_USER_UNVERIFIED
     * keep after the constructor, since its switch has no case for them.
     */
    private int pageCount = AuthFlowType.SIGN_UP_EMAIL.getCode();

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Reuse a page that the pager has already attached under its default tag
        if( fragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position) != null) {
            return fragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
        } else {
            switch (introMode) {
                case SIGN_UP_EMAIL:
                    return createSignUpEmailPage(position);
                case LOGIN_USER:
                    return createLoginUserPage(position);
                case LOGIN_FACEBOOK:
                    return createLoginFacebookPage(position);
                case LOGIN_FACEBOOK_NO_EMAIL:
                    return createLoginFacebookNoEmailPage(position);
                case LOGIN_USER_UNVERIFIED:
                    return createUnverifiedLoginPage(position);
                default:
                    break;
            }
        }

        // Reached only if introMode matches none of the cases above; the create methods also
        // return null for a position they do not list.
        return null;
    }

    public IntroPagerAdapter(FragmentManager fm, ViewPager viewPager, AuthFlowType introMode) {
        super(fm);

        this.fragmentManager = fm;
        this.viewPager = viewPager;
        this.introMode = introMode;

        // Only three modes set the count here and the other two keep the starting value, whereas
        // setIntroMode uses getCode for every mode.
        switch(introMode)
        {
            case SIGN_UP_EMAIL:
                pageCount = AuthFlowType.SIGN_UP_EMAIL.getCode();
                break;
            case LOGIN_FACEBOOK:
                pageCount = AuthFlowType.LOGIN_FACEBOOK.getCode();
                break;
            case LOGIN_USER:
                pageCount = AuthFlowType.LOGIN_USER.getCode();
                break;
            default:
                break;
        }
    }

    /**
     * pageCount follows the new mode. A page already attached under the switcher tag is still
     * reused by getItem, whatever mode created it.
     */
    public void setIntroMode(AuthFlowType nIntroMode)
    {
        this.introMode = nIntroMode;
        this.pageCount = introMode.getCode();
        // Makes the pager call getCount again so it shows the new number of pages.
        this.notifyDataSetChanged();
    }

    /**
     * Same first four steps as the Facebook flow, then a Facebook e-mail page before the terms and
     * verification pages.
     */
    public Fragment createLoginFacebookNoEmailPage(int position)
    {
        Fragment page = null;

        //Fragment order for Facebook login without e-mail:
        // 1. Student type
        // 2. User details
        // 3. Location services permission
        // 4. Campus selection
        // 5. E-mail setup
        // 6. Terms
        // 7. Verification

        switch(position)
        {
            case 0:
                page = StudentTypeFragment.newInstance("","");
                break;
            case 1:
                page = UserInfoFragment.newInstance("","");
                break;
            case 2:
                page = LocationFragment.newInstance("","");
                break;
            case 3:
                page = CampusListFragment.newInstance("","");
                break;
            case 4:
                page = FacebookEmailFragment.newInstance("","");
                break;
            case 5:
                page = TermsFragment.newInstance("","");
                break;
            case 6:
                // The verification page gets false here; only the unverified-login flow passes
                // true.
                page = IntroVerificationFragment.newInstance(false,"");
                break;
        }

        return page;
    }

    /**
     * Five positions, 0 to 4; any higher position returns null.
     */
    public Fragment createLoginFacebookPage(int position)
    {
        Fragment page = null;

        //Fragment order for Facebook login:
        // 1. Student type
        // 2. User details
        // 3. Location services permission
        // 4. Campus selection
        // 5. Terms

        switch(position)
        {
            case 0:
                page = StudentTypeFragment.newInstance("","");
                break;
            case 1:
                page = UserInfoFragment.newInstance("","");
                break;
            case 2:
                page = LocationFragment.newInstance("","");
                break;
            case 3:
                page = CampusListFragment.newInstance("","");
                break;
            case 4:
                page = TermsFragment.newInstance("","");
                break;
        }

        return page;
    }


    /**
     * Starts with the login page, so every later step sits one position higher than in the sign-up
     * flow; campus selection is at 4 here instead of 3.
     */
    public Fragment createLoginUserPage(int position)
    {
        Fragment page = null;

        // Fragment order for UserLogIn:
        //1. Log in
        //2. Student Type
        //3. User Details
        //4. Location Services Request
        //5. Campus Selection
        //6. Terms

        switch(position)
        {
            case 0:
                page = LoginFragment.newInstance("","");
                break;
            case 1:
                page = StudentTypeFragment.newInstance("","");
                break;
            case 2:
                page = UserInfoFragment.newInstance("","");
                break;
            case 3:
                page = LocationFragment.newInstance("","");
                break;
            case 4:
                page = CampusListFragment.newInstance("","");
                break;
            case 5:
                page = TermsFragment.newInstance("","");
                break;
        }

        return page;
    }

    /**
     * Same table as the Facebook no-email flow, except that position 4 uses EmailDetailsFragment.
     */
    public Fragment createSignUpEmailPage(int position)
    {
        Fragment page = null;

        //Fragment order for Email Sign Up:
        // 1. Student type
        // 2. User details
        // 3. Location services permission
        // 4. Campus selection
        // 5. E-mail setup
        // 6. Terms
        // 7. Verification

        switch(position)
        {
            case 0:
                page = StudentTypeFragment.newInstance("","");
                break;
            case 1:
                page = UserInfoFragment.newInstance("","");
                break;
            case 2:
                page = LocationFragment.newInstance("","");
                break;
            case 3:
                page = CampusListFragment.newInstance("","");
                break;
            case 4:
                page = EmailDetailsFragment.newInstance("","");
                break;
            case 5:
                page = TermsFragment.newInstance("","");
                break;
            case 6:
                page = IntroVerificationFragment.newInstance(false, "");
                break;
        }

        return page;
    }

    /**
     * Same as the login-user flow, plus a verification page at position 6 built with true.
     */
    public Fragment createUnverifiedLoginPage(int position)
    {
        Fragment page = null;
        // Fragment order for UnverifiedLogin:
        // 1. Log in
        // 2. Student Type
        // 3. User details
        // 4. Location services
        // 5. Campus selection
        // 6. Terms
        // 7. Verification Email

        switch(position)
        {
            case 0:
                page = LoginFragment.newInstance("","");
                break;
            case 1:
                page = StudentTypeFragment.newInstance("","");
                break;
            case 2:
                page = UserInfoFragment.newInstance("","");
                break;
            case 3:
                page = LocationFragment.newInstance("","");
                break;
            case 4:
                page = CampusListFragment.newInstance("","");
                break;
            case 5:
                page = TermsFragment.newInstance("","");
                break;
            case 6:
                page = IntroVerificationFragment.newInstance(true, "");
                break;
        }

        return page;
    }
}
