package net.alberex.android.fragment;

import net.alberex.android.R;

public class InfoFragment extends AbstractWebFragment {

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment InfoFragment.
     */
    public static InfoFragment newInstance() {
        InfoFragment fragment = new InfoFragment();
        return fragment;
    }

    @Override
    protected String getStartUrl() {
        // Uses getResources(), so the fragment must be attached; the URL follows resource
        // qualifiers such as locale.
        return getResources().getString(R.string.url_sub_web_info);
    }
}
