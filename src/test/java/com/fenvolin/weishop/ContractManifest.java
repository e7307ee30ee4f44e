package com.fenvolin.weishop;

import com.fenvolin.lib.mvp.ContractInternal;
import com.fenvolin.lib.mvp.itfc.IContractManifest;
import com.fenvolin.lib.mvp.itfc.IViewer;
import com.fenvolin.weishop.mvpcaller.ShopBadgeView;
import com.fenvolin.weishop.mvpcaller.ShopDetailFragment;
import com.fenvolin.weishop.mvpcaller.ShopGoodsFragment;

/**
 * The caller's part, as a calling bundle's annotations would generate it under the app's package: the "Shop"
 * contract with its viewers "Detail" and "Goods" (fragments) and "Badge" (a view).
 */
public class ContractManifest implements IContractManifest {
    public ContractManifest(ContractInternal internal) {
    }

    /**
     * Any other contract name, null included, gives null.
     */
    @Override
    public Sign getSign(String contractName) {
        if (!"Shop".equals(contractName)) {
            return null;
        }
        return new Sign() {
            @Override
            public Class<? extends IViewer> getViewer(String viewerName) {
                if ("Detail".equals(viewerName)) {
                    return ShopDetailFragment.class;
                }
                if ("Goods".equals(viewerName)) {
                    return ShopGoodsFragment.class;
                }
                // Unknown viewer names give null.
                return "Badge".equals(viewerName) ? ShopBadgeView.class : null;
            }
        };
    }
}
