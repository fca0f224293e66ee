/*
 * Two sources implement this here: the preset home sites and the selected engine's suggestion
 * service.
 */
package io.belnetia.suggest.source;

import io.reactivex.Single;

import java.util.List;

/**
 * Gives the suggestions for what the user typed; the work runs when the result is subscribed to.
 */
public interface SuggestionSource {

    Single<List<Suggestion>> query(String text);
}
