/*
 * Exposes an agenda feature's settings as typed getters, each reading one key from the inherited
 * config module: strings, booleans, one int, a string list, and colors turned into ints by
 * getColorAsInt. BaseConfig's constructor loads that module from the feature name, and every
 * getter here dereferences it. Each getter therefore needs the feature to exist: when Exists() is
 * false, module is null and any of these calls throws NullPointerException. Nothing is cached in
 * this class, so every call goes back to the module.
 */
package de.rennemex.mlfbase.utility.config;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.StringUtils;

import java.util.List;

public class AgendaConfig extends ListFeatureConfig {

    /**
     * Passes the name up the constructor chain, which sets module before any getter here can run.
     */
    public AgendaConfig(String featureName) {
        super(featureName);
    }

    public String getTypeField() { return module.getString("TypeField"); }
    /**
     * Declared again with the same AuthenticationEnabled key that
     * BaseConfig.isAuthenticationEnabled reads, so this declaration does not change the result for
     * a given module.
     */
    public boolean isAuthenticationEnabled() { return module.getBool("AuthenticationEnabled"); }
    /**
     * The contacts let in when isAuthenticationEnabled is true, read as a string list.
     */
    public List<String> getAuthAllowedContacts() { return module.getStringListOrNew("AuthAllowedContacts"); }
    /**
     * DetailsEnabledField and DetailsEnabled are two separate keys, one read as a string and one
     * as a boolean, and neither getter looks at the other.
     */
    public String getDetailsEnabledField() {return module.getString("DetailsEnabledField");}
    public boolean isDetailsEnabled(){return module.getBool("DetailsEnabled");}

    public String getListSortField() {return module.getString("ListSortField"); }

    /**
     * Calendar colors, each returned as the int that getColorAsInt produces for its key.
     */
    public int getCalBackColor() {return module.getColorAsInt("CalBackColor"); }
    public int getCalFontColorDays() {return module.getColorAsInt("CalFontColorDays"); }
    public int getCalFontColorEventDays() {return module.getColorAsInt("CalFontColorEventDays"); }
    public int getCalFontColorSelected() {return module.getColorAsInt("CalFontColorSelected"); }
    public int getCalBackColorSelected() {return module.getColorAsInt("CalBackColorSelected"); }

    /**
     * Label text and its font and background colors, kept under the ListNow prefix.
     */
    public String getListNowText() {return module.getString("ListNowText"); }
    public int getListNowFontColor() {return module.getColorAsInt("ListNowFontColor"); }
    public int getListNowBackColor() {return module.getColorAsInt("ListNowBackColor"); }

    /**
     * The start and end keys are read independently, so one can be set without the other.
     */
    public String getStartDateTimeField() {return module.getString("StartDateTimeField"); }
    public String getEndDateTimeField() {return module.getString("EndDateTimeField");}
    public int getListTimeFontColor() {return module.getColorAsInt("ListTimeFontColor"); }

    public String getListTextField() {return module.getString("ListTextField"); }
    public int getListTextFontColor() {return module.getColorAsInt("ListTextFontColor"); }

    public String getListText2Field() {return module.getString("ListText2Field"); }
    public int getListText2FontColor() {return module.getColorAsInt("ListText2FontColor"); }

    public String getListText3Field() {return module.getString("ListText3Field"); }

    public int getListFavoriteActiveColor() {return module.getColorAsInt("ListFavoriteActiveColor"); }
    public int getListFavoriteInactiveColor() {return module.getColorAsInt("ListFavoriteInactiveColor"); }
    /**
     * Substitutes a built-in icon name when the key yields nothing usable.
     */
    public String getFavoriteIconName() {
        String name = module.getString("FavoriteIconName");
        // TextUtils.isEmpty is true for both null and a zero-length string, so either gives
        // ic_favorite, while a configured value such as star is returned unchanged.
        return TextUtils.isEmpty(name) ? "ic_favorite" : name;
    }

    public int getListBackColor() {return module.getColorAsInt("ListBackColor"); }
    public int getListItemSeparatorColor() {return module.getColorAsInt("ListItemSeparatorColor"); }

    /**
     * The ListEventText* keys are separate from the ListText* keys above, so each group is set
     * without affecting the other.
     */
    public String getListEventText1Field() {return module.getString("ListEventText1Field"); }
    public int getListEventText1FontColor() {return module.getColorAsInt("ListEventText1FontColor"); }

    public String getListEventText2Field() {return module.getString("ListEventText2Field"); }
    public int getListEventText2FontColor() {return module.getColorAsInt("ListEventText2FontColor"); }

    public int getListEventBackColor() {return module.getColorAsInt("ListEventBackColor"); }

    public String getDetailsImageField() {return module.getString("DetailsImageField"); }
    public String getDetailsTitleField() {return module.getString("DetailsTitleField"); }
    /**
     * Returned as one string; this class does no splitting, so any separator handling is left to
     * the caller.
     */
    public String getDetailsTextFields() {return module.getString("DetailsTextFields"); }

    /**
     * Each related-feature getter pairs a feature key with a field key, and both are plain
     * strings.
     */
    public String getRoomsFeature() { return module.getString("RoomsFeature"); }
    public String getRoomField() { return module.getString("RoomField"); }

    public String getSpeakerFeature() { return module.getString("SpeakerFeature"); }
    public String getSpeakerField() { return module.getString("SpeakerField"); }

    public String getDetailsLinksTitle() {return module.getString("DetailsLinksTitle"); }
    public String getDetailsLinksTitleField() {return module.getString("DetailsLinksTitleField"); }
    /**
     * Both link getters return raw strings, unparsed here, like DetailsTextFields.
     */
    public String getDetailsLinksTextFields() {return module.getString("DetailsLinksTextFields"); }
    public String getDetailsLinksUrlFields() {return module.getString("DetailsLinksUrlFields"); }

    public String getDetailsSpeakerTitle() {return module.getString("DetailsSpeakerTitle"); }
    public String getDetailsSpeakerTitleField() {return module.getString("DetailsSpeakerTitleField"); }

    public boolean isDetailsTrackVisible() {return module.getBool("DetailsTrackVisible"); }
    public String getDetailsTrackVisibleField() {return module.getString("DetailsTrackVisibleField"); }

    /**
     * The only getter in this class that passes its value through StringUtils.emptyIfNull before
     * returning it.
     */
    public String getEventId() {return StringUtils.emptyIfNull(module.getString("EventId")); }

    public boolean isListEndDateTimeVisible() {return module.getBool("ListEndDateTimeVisible"); }
    public boolean isDetailsEndDateTimeVisible() {return module.getBool("DetailsEndDateTimeVisible"); }
    public String getListNowButtonText() {return module.getString("ListNowButtonText"); }
    public String getListShowFavoritesButtonText() {return module.getString("ListShowFavoritesButtonText"); }
    /**
     * The method name repeats List, but the key it reads is ListShowAllButtonText.
     */
    public String getListListShowAllButtonText() {return module.getString("ListShowAllButtonText"); }
    public boolean isListShowFavoritesWithEvents() {return module.getBool("ListShowFavoritesWithEvents"); }

    public String getDetailsAddToCalButtonText() {return module.getString("DetailsAddToCalButtonText"); }
    public String getAddToCalText() {return module.getString("AddToCalText"); }
    public String getAddToCalAddedText() {return module.getString("AddToCalAddedText"); }
    public boolean isAddToCalEnabled() {return module.getBool("AddToCalEnabled"); }
    /**
     * The only integer setting in this class, read with getInt.
     */
    public int getAddToCalReminderInMinutes() {return module.getInt("AddToCalReminderInMinutes"); }

    public String getAskTheExpertFeature() { return module.getString("AskTheExpertFeature"); }
    public String getAskTheExpertField() { return module.getString("AskTheExpertField"); }
    public String getDetailsAskTheExpertButtonText() {return module.getString("DetailsAskTheExpertButtonText"); }

    public String getTrackField () { return module.getString("TrackField");}
    public String getTracksFeature() { return module.getString("TracksFeature"); }

    /**
     * The color and text for the loading indicator are read separately from each other.
     */
    public int getLoadingIndicatorColor() {return module.getColorAsInt("LoadingIndicatorColor"); }
    public String getLoadingIndicatorText() {return module.getString("LoadingIndicatorText"); }

    public boolean isSharingEnabled() {return module.getBool("SharingEnabled");}

    public boolean isDetailsEventDateTimeVisible() {return module.getBool("DetailsEventDateTimeVisible");}

    /**
     * The header and body parameter keys are read as separate raw strings, the same as the link
     * fields above.
     */
    public String getDetailsLinksHeaderParamsFields() {return module.getString("DetailsLinksHeaderParamsFields");}
    public String getDetailsLinksBodyParamsFields() {return module.getString("DetailsLinksBodyParamsFields");}
}
