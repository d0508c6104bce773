package listener;

/**
 * Listener handed to PostBanner / PromotionSliderBanner for taps on a poster.
 */
public interface PosterClickListener {
}
