// Stand-in for com.bigkoo.pickerview.model.IPickerViewData (Android-PickerView): an option that
// names its own wheel text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
