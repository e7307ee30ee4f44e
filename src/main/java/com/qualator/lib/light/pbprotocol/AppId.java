/*
 * Declares four application identifiers, each carrying its int wire value, with ADAPTER and
 * fromValue converting numbers to constants.
 */
package com.qualator.lib.light.pbprotocol;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum AppId
    implements WireEnum
{
    All(0),
    WD_Buyer(1),
    WD_Seller(2),
    FXX(3);
    public static final ProtoAdapter<AppId> ADAPTER = ProtoAdapter.newEnumAdapter(AppId.class);
    private final int value;

    private AppId(int value)
    {
        this.value = value;
    }

    public static AppId fromValue(int value)
    {
        switch (value)
        {
        // Numbers outside 0 to 3 return null, not an exception.
        default:
            return null;
        case 0:
            return All;
        case 1:
            return WD_Buyer;
        case 2:
            return WD_Seller;
        // Value 3 falls out of the switch to the FXX return.
        case 3:
        }
        return FXX;
    }

    public int getValue()
    {
        return this.value;
    }
}
