/*
 * Callback for the rating dialog; RatingDialog calls onRatingAnswered and onRatingNegative.
 */
package rating;

public interface RatingListener {

    void onRatingAnswered(int stars, String answer);

    void onRatingNegative();

    void onRatingNeutral();
}
