package net.alberex.android.fragment;

import net.alberex.android.R;

public class ImprintFragment extends AbstractWebFragment {

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ImprintFragment.
     */
    public static ImprintFragment newInstance() {
        ImprintFragment fragment = new ImprintFragment();
        return fragment;
    }

    @Override
    protected String getStartUrl() {
        // Uses getResources(), so the fragment must be attached; the URL follows resource
        // qualifiers such as locale.
        return getResources().getString(R.string.url_sub_web_imprint);
    }
}
