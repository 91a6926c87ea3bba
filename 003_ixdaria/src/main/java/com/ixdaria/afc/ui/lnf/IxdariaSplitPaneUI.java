package com.ixdaria.afc.ui.lnf;

import java.awt.Color;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import com.ixdaria.afc.util.ColorUtil;

public class IxdariaSplitPaneUI extends BasicSplitPaneUI
{

    /**
     * Read by IxdariaSplitPaneDivider on every paint.
     */
    protected Color dividerColor = ColorUtil.parseColor("CECECE");

    public IxdariaSplitPaneUI()
    {
        super();
    }

    /**
     * The same UI is passed twice: typed as IxdariaSplitPaneUI for dividerColor and as
     * BasicSplitPaneUI for the base divider.
     */
    public BasicSplitPaneDivider createDefaultDivider()
    {
        return new IxdariaSplitPaneDivider(this, this);
    }

}
