/*
 * Forwards share calls to a lazily created ShareHelper; the source argument of the six-argument
 * shareApp is dropped.
 */
package app.sensitive;

import app.share.ShareHelper;

import com.common.route.share.ShareProvider;

public class ShareProviderImpl implements ShareProvider {

    /**
     * Created on the first share call and reused afterwards.
     */
    private ShareHelper delegate;

    @Override
    public void init() {

    }

    @Override
    public void shareApp(int shareType, String pic, String thumb, String title, String[] desc, int source) {
        shareApp(shareType, pic, thumb, title, desc);
    }

    @Override
    public void shareInvite(String title, String url) {

        if (delegate == null) {

            delegate = new ShareHelper();
        }

        delegate.shareInvite(title, url);
    }

    @Override
    public void shareApp(int shareType, String pic, String thumb, String title, String[] desc) {

        if (delegate == null) {

            delegate = new ShareHelper();
        }

        delegate.shareByType(shareType, pic, thumb, title, desc);
    }
}
