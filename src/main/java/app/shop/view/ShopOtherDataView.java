/*
 * View callbacks that receive a ShopOtherDataBean or an untyped result object.
 */
package app.shop.view;

import com.ch999.baseres.BaseView;
import com.ch999.topic.model.ShopOtherDataBean;

public interface ShopOtherDataView extends BaseView {
    void showShopOtherData(ShopOtherDataBean data);
    void onResult(Object result);
}
