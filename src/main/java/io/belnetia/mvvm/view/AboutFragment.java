/*
 * Shows a fixed screen: when the view is created, it fills the toolbar title and the version label
 * with text from StringDecoder, and the toolbar's back arrow closes the fragment.
 */
package io.belnetia.mvvm.view;

import android.view.View;
import android.widget.TextView;

import com.StringDecoder;

import io.belnetia.R;
import io.belnetia.mvvm.view.base.BaseStatefulFragment;

@cn.uc.android.lib.easyfragment.annotation.FragmentContentLayout(layout = R.layout.fragment_about,
        container = R.id.easyfragment_layout_content_container)
public class AboutFragment extends BaseStatefulFragment {
    @cn.uc.android.lib.easyfragment.annotation.BindView(R.id.tv_version)
    private TextView versionText;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setToolbarTitle(StringDecoder.decode(new byte[]{}, ""));
        setToolbarNavigation(R.drawable.ic_arrow_back_white_24dp, this::onBackClick);
        versionText.setText(StringDecoder.decode(new byte[]{}, ""));
    }

    private void onBackClick(View view) {
        close(true);
    }

}
