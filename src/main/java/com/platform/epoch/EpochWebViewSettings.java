/*
 * Holds the display options the web-view layout reads, such as title, dim, control bar, progress
 * bar, "not show today" and floating back. A builder produces it, and a nested ControlBar says
 * which navigation buttons appear. The builder's constructor overrides the field initializers, so
 * a builder that is never changed yields every flag true, a ControlBar with all buttons shown, and
 * a fixed default title. Build copies the builder's values into a new settings object, which has
 * no setters.
 */
package com.platform.epoch;

public class EpochWebViewSettings {
    private boolean isShowTitle;
    private boolean isShowDetailTitle;
    private boolean isShowDim;
    private boolean isShowControl;
    private boolean isUseProgressBar;
    private boolean isUseNotToday;
    private boolean isUseFloatingBack;

    private ControlBar controlBarSettings;

    private String titleString;

    /**
     * Private, so instances come only from Build. Later changes to the builder do not affect a
     * settings object that has already been built.
     */
    private EpochWebViewSettings(EpochWebViewSettingsBuilder builder) {
        isShowTitle = builder.isShowTitle;
        isShowDetailTitle = builder.isShowDetailTitle;
        isShowDim = builder.isShowDim;
        isShowControl = builder.isShowControl;
        isUseProgressBar = builder.isUseProgressBar;
        isUseNotToday = builder.isUseNotToday;
        isUseFloatingBack = builder.isUseFloatBack;
        controlBarSettings = builder.controlBarSettings;
        titleString = builder.titleString;
    }

    public boolean GetShowTitle() {
        return this.isShowTitle;
    }

    public boolean GetShowDim() {
        return this.isShowDim;
    }

    public boolean GetNotShowToday() {
        return this.isUseNotToday;
    }

    public boolean GetUseControlBar() {
        return this.isShowControl;
    }

    public boolean GetUseProgressBar() {
        return this.isUseProgressBar;
    }

    public boolean GetUseFloatingBack() {
        return this.isUseFloatingBack;
    }

    public ControlBar GetControlBarSettings() {
        return this.controlBarSettings;
    }

    public String GetTitle() {
        return this.titleString;
    }

    public static class EpochWebViewSettingsBuilder {
        private boolean isShowTitle = true;
        private boolean isShowDetailTitle = true;
        private boolean isShowDim = false;
        private boolean isShowControl = true;
        private boolean isUseProgressBar = false;
        private boolean isUseNotToday = true;
        private boolean isUseFloatBack = false;

        private ControlBar controlBarSettings = null;
        private String titleString = null;

        /**
         * These assignments replace the field initializers above, so for example isShowDim and
         * isUseFloatBack start true even though they are declared false.
         */
        public EpochWebViewSettingsBuilder() {
            this.isShowTitle = true;
            this.isShowDetailTitle = true;
            this.isShowControl = true;
            this.isUseProgressBar = true;
            this.isUseNotToday = true;
            this.isShowDim = true;
            this.isUseFloatBack = true;

            this.controlBarSettings = new ControlBar();
            // Default title shown when SetTitle is not called and the title bar is enabled.
            this.titleString = "Epoch_CommonWebView";
        }

        public EpochWebViewSettingsBuilder SetShowTitle(boolean show) {
            this.isShowTitle = show;
            return this;
        }

        public EpochWebViewSettingsBuilder SetShowDetailTitle(boolean show) {
            this.isShowDetailTitle = show;
            return this;
        }

        public EpochWebViewSettingsBuilder SetShowDim(boolean show) {
            this.isShowDim = show;
            return this;
        }

        public EpochWebViewSettingsBuilder SetShowControlPanel(boolean show) {
            this.isShowControl = show;
            return this;
        }

        public EpochWebViewSettingsBuilder SetProgressBar(boolean show) {
            this.isUseProgressBar = show;
            return this;
        }

        public EpochWebViewSettingsBuilder SetNotShowToday(boolean show) {
            this.isUseNotToday = show;
            return this;
        }

        /**
         * Replaces the default all-visible ControlBar.
         */
        public EpochWebViewSettingsBuilder SetCcontroleBar(ControlBar controlbar) {
            this.controlBarSettings = controlbar;
            return this;
        }

        public EpochWebViewSettingsBuilder SetFloatingBack(boolean show) {
            this.isUseFloatBack = show;
            return this;
        }

        public EpochWebViewSettingsBuilder SetTitle(String title) {
            this.titleString = title;
            return this;
        }

        /**
         * The ControlBar reference is shared with the new settings object rather than copied;
         * ControlBar has no setters, so it cannot change afterwards.
         */
        public EpochWebViewSettings Build() {
            return new EpochWebViewSettings(this);
        }
    }

    /**
     * Per-button visibility for the control bar. The layout reads one flag each for back, forward,
     * refresh, browser and share.
     */
    public static class ControlBar {
        private boolean isShowBack = false;
        private boolean isShowForward = false;
        private boolean isShowRefresh = false;
        private boolean isShowBrowser = false;
        private boolean isShowShare = false;

        /**
         * The no-argument form shows all five buttons, and the builder uses it as its default.
         */
        public ControlBar() {
            this.isShowBack = true;
            this.isShowForward = true;
            this.isShowRefresh = true;
            this.isShowBrowser = true;
            this.isShowShare = true;
        }

        /**
         * Arguments follow button order: back, forward, refresh, browser, share.
         */
        public ControlBar(boolean back, boolean forward, boolean refresh, boolean browser, boolean share) {
            this.isShowBack = back;
            this.isShowForward = forward;
            this.isShowRefresh = refresh;
            this.isShowBrowser = browser;
            this.isShowShare = share;
        }

        public boolean GetShowBack() {
            return this.isShowBack;
        }

        public boolean GetShowForward() {
            return this.isShowForward;
        }

        public boolean GetShowRefresh() {
            return this.isShowRefresh;
        }

        public boolean GetShowBrowser() {
            return this.isShowBrowser;
        }

        public boolean GetShowShare() {
            return this.isShowShare;
        }
    }
}
