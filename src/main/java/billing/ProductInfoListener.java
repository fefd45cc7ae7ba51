/*
 * Callback interface that receives a list of loaded ProductInfo objects.
 */
package billing;

import com.common.ad.ProductInfo;

import java.util.List;

public interface ProductInfoListener {
    void onProductInfoLoaded(List<ProductInfo> productDetailsList);
}
