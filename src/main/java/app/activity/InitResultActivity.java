/*
 * Activity built on ActTemplate whose two init callbacks have empty bodies, while finishAct simply
 * closes it through finish().
 */
package app.activity;

import com.common.common.act.v2.template.ActTemplate;

import ui.host.ActivityProvider;

public class InitResultActivity extends ActTemplate implements ActivityProvider {
    public void initSuccess() {

    }

    public void initFail() {

    }
    @Override public void finishAct() {
        finish();
    }

}
