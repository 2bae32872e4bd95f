/*
 * Builds and shows a rating AlertDialog. A Builder gathers the texts, star labels and listener;
 * show inflates the layout, adds one radio button per label and wires the dialog buttons to the
 * listener. setContext must be called before show, which uses the activity at once, and
 * setRatingListener before a button is pressed.
 */
package ratingdialog;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import bass.ultra.booster.free.R;

import java.util.ArrayList;
import java.util.List;

import rating.RatingListener;

public class RatingDialog {

    public static class Builder {
        /**
         * Zero by default, which matches no choice, so nothing starts checked.
         */
        private int stars;
        private int titleRes;
        private String text;
        private int positiveRes;
        /**
         * Zero means no negative button, since show tests for it before adding one.
         */
        private int negativeRes;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * The caller's list is stored as is, not copied, so later changes to it show up in the
         * choices and in the label the listener receives.
         */
        private List<String> items = new ArrayList<>();
        private FragmentActivity activity;
        private RatingListener listener;

        public Builder setStars(int stars) {
            this.stars = stars;
            return this;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setPositiveText(int positiveRes) {
            this.positiveRes = positiveRes;
            return this;
        }

        public Builder setNegativeText(int negativeRes) {
            this.negativeRes = negativeRes;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setItems(List<String> items) {
            this.items = items;
            return this;
        }

        public Builder setContext(FragmentActivity activity) {
            this.activity = activity;
            return this;
        }

        // One listener answers every choice, so the request code is not needed.
        public Builder setRatingListener(RatingListener listener, int requestCode) {
            this.listener = listener;
            return this;
        }

        // Each item is one star choice, the first one star; setStars picks the one checked at the start.
        public AlertDialog show() {
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_rating, null);
            view.<TextView>findViewById(R.id.txtRatingText).setText(text);
            RadioGroup group = view.findViewById(R.id.rgRatingStars);
            for (int i = 0; i < items.size(); i++) {
                RadioButton choice = new RadioButton(activity);
                // A generated ID lets group.check and getCheckedRadioButtonId find this button.
                choice.setId(View.generateViewId());
                choice.setText(items.get(i));
                group.addView(choice);
                // Example: stars 3 with five items checks the third button, at index 2.
                if (i + 1 == stars) {
                    group.check(choice.getId());
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(titleRes)
                    .setView(view)
                    .setCancelable(cancelable)
                    .setPositiveButton(positiveRes, (dialog, which) -> {
                        // Maps the checked button back to its position among the group's children;
                        // this equals its item index when the group held no children before show.
                        int index = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
                        // Example: with the second button checked, index is 1, so the listener
                        // gets 2 stars and items.get(1).
                        listener.onRatingAnswered(index + 1, items.get(index));
                    });
            if (negativeRes != 0) {
                // Pressing it calls only onRatingNegative and passes no star value.
                builder.setNegativeButton(negativeRes, (dialog, which) -> listener.onRatingNegative());
            }
            AlertDialog dialog = builder.create();
            // Set on the built dialog, since AlertDialog.Builder has no method for it.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();
            return dialog;
        }
    }
}
