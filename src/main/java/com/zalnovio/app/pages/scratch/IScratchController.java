/*
 * Controller contract for the scratch page: it moves between the fragment screens listed in
 * ScratchFragmentType and reports item click usage.
 */
package com.zalnovio.app.pages.scratch;

import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.pages.IController;
import com.zalnovio.app.pages.scratch.data.IScratchPageData;

public interface IScratchController extends IController<IScratchPageData> {

    enum ScratchFragmentType {
        MAIN, CODE, SCRATCH, THANK_YOU, CARD_INFO;
    }

    void openNextFragment(FragmentActivity activity, ScratchFragmentType fragmentType);

    void sendClickUsage(int itemId);
}
