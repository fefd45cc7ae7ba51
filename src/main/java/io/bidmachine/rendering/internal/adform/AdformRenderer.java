/*
 * Lists the callbacks a renderer receives from an AdFormController: start and stop with the
 * controller alone, and prepare, show and render with an AdError2 as well.
 */
package io.bidmachine.rendering.internal.adform;

import io.bidmachine.rendering.model.AdError2;

public interface AdformRenderer {

    void onStart(AdFormController controller);

    void onStop(AdFormController controller);

    void onPrepare(AdFormController controller, AdError2 adError2);

    void onShow(AdFormController controller, AdError2 adError2);

    void onRender(AdFormController controller, AdError2 adError2);

}
