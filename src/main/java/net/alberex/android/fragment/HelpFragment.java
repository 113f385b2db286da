package net.alberex.android.fragment;

import net.alberex.android.R;

public class HelpFragment extends AbstractWebFragment {

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment HelpFragment.
     */
    public static HelpFragment newInstance() {
        HelpFragment fragment = new HelpFragment();
        return fragment;
    }

    @Override
    protected String getStartUrl() {
        // Uses getResources(), so the fragment must be attached; the URL follows resource
        // qualifiers such as locale.
        return getResources().getString(R.string.url_sub_web_help);
    }
}
