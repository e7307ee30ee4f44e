package com.fenvolin.lib.mvp.itfc;

/**
 * The contracts of a package (its class "ContractManifest"): each contract's sign names its viewers.
 */
public interface IContractManifest {
    Sign getSign(String contractName);

    interface Sign {
        /**
         * Returns the viewer class registered under viewerName in this contract.
         */
        Class<? extends IViewer> getViewer(String viewerName);
    }
}
