package com.fenvolin.lib.mvp;

/**
 * The MVP library's internal handle, given to each package's ContractManifest when ViewerInflater builds it.
 */
public final class ContractInternal {
    /**
     * One shared instance. The private constructor keeps others from being made.
     */
    private static final ContractInternal INSTANCE = new ContractInternal();

    private ContractInternal() {
    }

    public static ContractInternal get() {
        return INSTANCE;
    }
}
