package com.zalvolia.my.desktop.widgets.edit;

/**
 * The selectable-purse amount whose hint is only the text given to setHint(String).
 */
public class WMEditAmountWithSelectablePurseAndSimpleHintItem extends WMEditAmountWithSelectablePurseItem {

    public WMEditAmountWithSelectablePurseAndSimpleHintItem(String title) {
        super(title);
    }

    @Override
    protected void updatePurseHint() {
    }
}
