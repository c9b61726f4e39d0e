package com.prinono.studio.editor.view;

import android.support.design.widget.BottomSheetDialogFragment;

import java.io.Serializable;

/**
 * A bottom sheet of options (filters, transitions, beauty), each an Option: icon, name and
 * whether it is a prime one.
 */
public class BottomDialogFragment extends BottomSheetDialogFragment {

    public static class Option implements Serializable {

        private int iconResId;
        private String optionName;
        private boolean prime;
        private int index;

        public Option(int iconResId, String optionName, boolean prime) {
            this.iconResId = iconResId;
            this.optionName = optionName;
            this.prime = prime;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getOptionName() {
            return optionName;
        }

        public boolean isPrime() {
            return prime;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
