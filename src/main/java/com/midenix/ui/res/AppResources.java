/*
 * Gathers the integer resource identifiers used by a set of custom Android views, grouped by kind
 * into nested holder classes for attributes, dimensions, drawables, view ids, styles, colors and
 * styleable attribute sets. No code runs here: every member is a compile-time constant or a static
 * int array, so callers read them directly and nothing needs initializing or calling in order.
 * Styleable ties the other classes together by building each attribute set from AttrRes constants,
 * plus some framework and raw ids, next to index constants that name each attribute's slot in its
 * set. Each identifier has to match a resource packaged with the app, so changing a value here
 * without changing its resource points lookups at the wrong resource or at none.
 */
package com.midenix.ui.res;

@SuppressWarnings({"unused", "UnusedDeclaration"})
public final class AppResources {
    // Holds the attribute identifiers. Styleable builds its arrays from these constants, so
    // renumbering one here changes every attribute set that lists it.
    public static final class AttrRes {
        public static final int cardBackgroundColor = 2130772198;
        public static final int cardCornerRadius = 2130772199;
        public static final int cardElevation = 2130772200;
        public static final int cardMaxElevation = 2130772201;
        /**
         * Declaration order does not follow numeric order here: cardPreventCornerOverlap
         * (2130772203) is declared before cardUseCompatPadding (2130772202). Styleable.CardView
         * lists them by value, so an attribute's index is decided by its value, not by where its
         * constant sits.
         */
        public static final int cardPreventCornerOverlap = 2130772203;
        public static final int cardUseCompatPadding = 2130772202;
        public static final int contentPadding = 2130772204;
        public static final int contentPaddingBottom = 2130772208;
        public static final int contentPaddingLeft = 2130772205;
        public static final int contentPaddingRight = 2130772206;
        public static final int contentPaddingTop = 2130772207;
        /**
         * discreteSeekBarStyle lies outside the dsb_ range and is not listed in
         * Styleable.DiscreteSeekBar, so no index constant refers to it.
         */
        public static final int discreteSeekBarStyle = 2130771972;
        public static final int dsb_allowTrackClickToDrag = 2130772263;
        public static final int dsb_indicatorColor = 2130772267;
        public static final int dsb_indicatorElevation = 2130772268;
        public static final int dsb_indicatorFormatter = 2130772269;
        public static final int dsb_indicatorPopupEnabled = 2130772271;
        public static final int dsb_indicatorSeparation = 2130772275;
        public static final int dsb_indicatorTextAppearance = 2130772266;
        public static final int dsb_max = 2130772260;
        public static final int dsb_min = 2130772259;
        public static final int dsb_mirrorForRtl = 2130772262;
        public static final int dsb_progressColor = 2130772264;
        public static final int dsb_rippleColor = 2130772270;
        public static final int dsb_scrubberHeight = 2130772273;
        public static final int dsb_thumbDrawable = 2130772276;
        public static final int dsb_thumbSize = 2130772274;
        public static final int dsb_trackColor = 2130772265;
        public static final int dsb_trackHeight = 2130772272;
        public static final int dsb_value = 2130772261;
        
        /**
         * The drag-sort attributes form one consecutive block, 2130772277 through 2130772294.
         * drag_handle_id (2130772291) is declared after fling_handle_id (2130772292), but
         * Styleable.DragSortListView orders them by value.
         */
        public static final int collapsed_height = 2130772277;
        public static final int drag_scroll_start = 2130772278;
        public static final int max_drag_scroll_speed = 2130772279;
        public static final int float_background_color = 2130772280;
        public static final int remove_mode = 2130772281;
        public static final int track_drag_sort = 2130772282;
        public static final int float_alpha = 2130772283;
        public static final int slide_shuffle_speed = 2130772284;
        public static final int remove_animation_duration = 2130772285;
        public static final int drop_animation_duration = 2130772286;
        public static final int drag_enabled = 2130772287;
        public static final int sort_enabled = 2130772288;
        public static final int remove_enabled = 2130772289;
        public static final int drag_start_mode = 2130772290;
        public static final int fling_handle_id = 2130772292;
        public static final int drag_handle_id = 2130772291;
        public static final int click_remove_id = 2130772293;
        public static final int use_default_controller = 2130772294;
        
        /**
         * The pb_ attributes come from two separate ranges. Width, texts, colors and icons run
         * from 2130772404 to 2130772413 and feed Styleable.ProcessButton, while pressed color,
         * normal color and corner radius sit at 2130772303 to 2130772305 and feed
         * Styleable.FlatButton.
         */
        public static final int pb_width = 2130772404;
    	public static final int pb_textProgress = 2130772405;
    	public static final int pb_textComplete = 2130772406;
    	public static final int pb_textError = 2130772407;
    	public static final int pb_colorPressed = 2130772303;
    	public static final int pb_colorNormal = 2130772304;
    	public static final int pb_cornerRadius = 2130772305;
    	public static final int pb_colorProgress = 2130772408;
    	public static final int pb_colorComplete = 2130772409;
    	public static final int pb_colorError = 2130772410;
    	public static final int pb_iconError = 2130772411;
    	public static final int pb_iconComplete = 2130772412;
    	public static final int pb_iconProgress = 2130772413;
    	
    	/**
    	 * fab_plusIconColor has a value well below the other fab_ attributes and is the only
    	 * member of Styleable.AddFloatingActionButton.
    	 */
    	public static final int fab_size = 2130772315;
    	public static final int fab_colorNormal = 2130772313;
    	public static final int fab_colorPressed = 2130772311;
    	public static final int fab_colorDisabled = 2130772312;
    	public static final int fab_title = 2130772316;
    	public static final int fab_icon = 2130772314;
    	public static final int fab_stroke_visible = 2130772317;
    	public static final int fab_plusIconColor = 2130772060;
    	
    	/**
    	 * These attributes make up Styleable.FloatingActionsMenu. fab_addButtonColorPressed
    	 * (2130772319) is lower than fab_addButtonColorNormal (2130772320), which is why Pressed
    	 * takes index 0 in that set.
    	 */
    	public static final int fab_addButtonColorNormal = 2130772320;
    	public static final int fab_addButtonColorPressed = 2130772319;
    	public static final int fab_addButtonSize = 2130772321;
    	public static final int fab_addButtonPlusIconColor = 2130772322;
    	public static final int fab_addButtonStrokeVisible = 2130772323;
    	public static final int fab_labelStyle = 2130772324;
    	public static final int fab_labelsPosition = 2130772325;
    	public static final int fab_expandDirection = 2130772326;
    }

    // Holds dimension resource ids. No attribute set here lists them, so code refers to them only
    // through these constants.
    public static final class DimenRes {
        public static final int layer_padding = 2131427694;
        public static final int corner_radius = 2131427602;

		public static final int fab_shadow_offset = 2131427652;
		public static final int fab_size_normal = 2131427655;
		public static final int fab_size_mini = 2131427654;
		public static final int fab_shadow_radius = 2131427653;
		public static final int fab_plus_icon_size = 2131427649;
		public static final int fab_icon_size = 2131427647;
		public static final int fab_plus_icon_stroke = 2131427650;
		public static final int fab_labels_margin = 2131427648;
		public static final int fab_actions_spacing = 2131427646;
		public static final int fab_scroll_threshold = 2131427651;
		
		public static final int cardview_compat_inset_shadow = 2131427594;
		public static final int cardview_default_elevation = 2131427595;
		public static final int cardview_default_radius = 2131427596;
		public static final int fab_stroke_width = 2131427656;
    }

    // Holds drawable resource ids. None of them appear in a Styleable array, so each is looked up
    // directly by its constant.
    public static final class DrawableRes {
        public static final int ic_launcher = 2130837773;

		public static final int fab_bg_mini = 2130837735;
		public static final int fab_bg_normal = 2130837736;
		
		public static final int pb_rect_normal = 2130838086;
		public static final int pb_rect_complete = 2130838084;
		public static final int pb_rect_error = 2130838085;
		public static final int pb_rect_normal_pay = 2130838088;
		public static final int pb_rect_normal_no_more_pay = 2130838087;
		public static final int pb_rect_pressed = 2130838089;
		public static final int pb_rect_progress = 2130838090;
    }

    // Holds view and value ids. They share no numbering with the attribute ids, so an IdRes
    // constant cannot stand in for an AttrRes one.
    public static final class IdRes {
    	public static final int left = 2131755085;
    	public static final int right = 2131755086;
    	public static final int up = 2131755035;
    	public static final int down = 2131755104;

		public static final int fab_expand_menu_button = 2131755014;
		public static final int fab_label = 2131755015;
		public static final int normal = 2131755058;
		public static final int mini = 2131755103;
		public static final int onMove = 2131755102;
		public static final int onLongPress = 2131755101;
		public static final int onDown = 2131755100;
		public static final int flingRemove = 2131755099;
		public static final int clickRemove = 2131755098;
    }

    // Holds the ids of whole styles and themes, which are a different kind of resource from the
    // single attributes in AttrRes.
    public static final class StyleRes {
        public static final int Widget_DiscreteIndicatorTextAppearance = 2131493296;
        public static final int Widget_DiscreteSeekBar = 2131493297;
    
        public static final int CardView = 2131493023;
        public static final int CardView_Light = 2131493081;
        public static final int CardView_Dark = 2131493080;
        
        public static final int AppBaseTheme = 2131492876;
	}
    
    
    // Each int[] here lists attribute ids, and each constant named Set_attr gives the zero-based
    // position of that attribute in its set, so a value read at that position belongs to that
    // attribute. Every array lists its ids in ascending numeric order, and the index constants
    // follow that order. Adding or removing an attribute means keeping the sort and renumbering
    // every index after the change.
    public static final class Styleable {
    	/**
    	 * A set with one attribute, so its only index is 0.
    	 */
    	public static final int[] AddFloatingActionButton = { AttrRes.fab_plusIconColor };	
        public static final int AddFloatingActionButton_fab_plusIconColor = 0;

    	/**
    	 * The framework attributes android.R.attr.minWidth and minHeight lead the array at
    	 * positions 0 and 1. They have no index constant here, which is why the card attributes
    	 * start at 2.
    	 */
    	public static final int[] CardView = { 
    		android.R.attr.minWidth, android.R.attr.minHeight, 
    		AttrRes.cardBackgroundColor, AttrRes.cardCornerRadius, AttrRes.cardElevation, AttrRes.cardMaxElevation, 
    		AttrRes.cardUseCompatPadding, AttrRes.cardPreventCornerOverlap, AttrRes.contentPadding, 
    		AttrRes.contentPaddingLeft, AttrRes.contentPaddingRight, AttrRes.contentPaddingTop, AttrRes.contentPaddingBottom };
        /**
         * Example: CardView_cardUseCompatPadding is 6 because cardUseCompatPadding (2130772202)
         * follows minWidth, minHeight and the four card ids 2130772198 to 2130772201.
         */
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardUseCompatPadding = 6;
        public static final int CardView_cardPreventCornerOverlap = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingLeft = 9;
        public static final int CardView_contentPaddingRight = 10;
        public static final int CardView_contentPaddingTop = 11;
        public static final int CardView_contentPaddingBottom = 12;     
      
        /**
         * Eighteen consecutive ids, 2130772259 through 2130772276, listed in ascending order, so
         * each index equals the id minus 2130772259. For example, dsb_value (2130772261) lands at
         * 2.
         */
        public static final int[] DiscreteSeekBar = {
        	AttrRes.dsb_min, AttrRes.dsb_max, AttrRes.dsb_value, AttrRes.dsb_mirrorForRtl, AttrRes.dsb_allowTrackClickToDrag,
        	AttrRes.dsb_progressColor, AttrRes.dsb_trackColor, AttrRes.dsb_indicatorTextAppearance, AttrRes.dsb_indicatorColor,
        	AttrRes.dsb_indicatorElevation, AttrRes.dsb_indicatorFormatter, AttrRes.dsb_rippleColor, AttrRes.dsb_indicatorPopupEnabled,
        	AttrRes.dsb_trackHeight, AttrRes.dsb_scrubberHeight, AttrRes.dsb_thumbSize, AttrRes.dsb_indicatorSeparation, AttrRes.dsb_thumbDrawable
        };
        public static final int DiscreteSeekBar_dsb_min = 0;
        public static final int DiscreteSeekBar_dsb_max = 1;
        public static final int DiscreteSeekBar_dsb_value = 2;
        public static final int DiscreteSeekBar_dsb_mirrorForRtl = 3;
        public static final int DiscreteSeekBar_dsb_allowTrackClickToDrag = 4;
        public static final int DiscreteSeekBar_dsb_progressColor = 5;
        public static final int DiscreteSeekBar_dsb_trackColor = 6;
        public static final int DiscreteSeekBar_dsb_indicatorTextAppearance = 7;
        public static final int DiscreteSeekBar_dsb_indicatorColor = 8;
        public static final int DiscreteSeekBar_dsb_indicatorElevation = 9;
        public static final int DiscreteSeekBar_dsb_indicatorFormatter = 10;
        public static final int DiscreteSeekBar_dsb_rippleColor = 11;
        public static final int DiscreteSeekBar_dsb_indicatorPopupEnabled = 12;
        public static final int DiscreteSeekBar_dsb_trackHeight = 13;
        public static final int DiscreteSeekBar_dsb_scrubberHeight = 14;
        public static final int DiscreteSeekBar_dsb_thumbSize = 15;
        public static final int DiscreteSeekBar_dsb_indicatorSeparation = 16;
        public static final int DiscreteSeekBar_dsb_thumbDrawable = 17;
    	
        /**
         * Eighteen consecutive ids, 2130772277 through 2130772294, in ascending order. So
         * drag_handle_id (2130772291) takes index 14 and fling_handle_id (2130772292) takes index
         * 15, even though AttrRes declares them the other way round.
         */
        public static final int[] DragSortListView = {
        	AttrRes.collapsed_height, AttrRes.drag_scroll_start, AttrRes.max_drag_scroll_speed,
        	AttrRes.float_background_color, AttrRes.remove_mode, AttrRes.track_drag_sort, AttrRes.float_alpha, 
        	AttrRes.slide_shuffle_speed, AttrRes.remove_animation_duration, AttrRes.drop_animation_duration,
        	AttrRes.drag_enabled, AttrRes.sort_enabled, AttrRes.remove_enabled, AttrRes.drag_start_mode,
        	AttrRes.drag_handle_id, AttrRes.fling_handle_id, AttrRes.click_remove_id, AttrRes.use_default_controller
        };
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_scroll_start = 1;
        public static final int DragSortListView_max_drag_scroll_speed = 2;
        public static final int DragSortListView_float_background_color = 3;
        public static final int DragSortListView_remove_mode = 4;
        public static final int DragSortListView_track_drag_sort = 5;
        public static final int DragSortListView_float_alpha = 6;
        public static final int DragSortListView_slide_shuffle_speed = 7;
        public static final int DragSortListView_remove_animation_duration = 8;
        public static final int DragSortListView_drop_animation_duration = 9;
        public static final int DragSortListView_drag_enabled = 10;
        public static final int DragSortListView_sort_enabled = 11;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_drag_start_mode = 13;
        public static final int DragSortListView_drag_handle_id = 14;
        public static final int DragSortListView_fling_handle_id = 15;
        public static final int DragSortListView_click_remove_id = 16;
        public static final int DragSortListView_use_default_controller = 17;
    	/**
    	 * Uses the three pb_ attributes that ProcessButton does not list, ordered pressed color
    	 * (2130772303), normal color (2130772304), corner radius (2130772305).
    	 */
    	public static final int[] FlatButton = { AttrRes.pb_colorPressed, AttrRes.pb_colorNormal, AttrRes.pb_cornerRadius };
    	public static final int FlatButton_pb_colorPressed = 0;
    	public static final int FlatButton_pb_colorNormal = 1;
    	public static final int FlatButton_pb_cornerRadius = 2;
    	
    	// attributes without a named constant in AttrRes are given by their raw id
    	public static final int[] FloatingActionButton = { 2130772055, 2130772306, 2130772307, 2130772308, 2130772309,
    		2130772310, AttrRes.fab_colorPressed, AttrRes.fab_colorDisabled, AttrRes.fab_colorNormal, AttrRes.fab_icon,
    		AttrRes.fab_size, AttrRes.fab_title, AttrRes.fab_stroke_visible, 2130772561, 2130772562 };
    	/**
    	 * Positions 0 to 5, 13 and 14 hold the raw ids and have no index constant, so they can
    	 * only be read by number. fab_colorPressed (2130772311) is the first named attribute, at
    	 * 6, and the named ids run in value order up to fab_stroke_visible (2130772317) at 12. The
    	 * constants are declared in a different order from the array, so each must be checked
    	 * against its position.
    	 */
    	public static final int FloatingActionButton_fab_size = 10;
    	public static final int FloatingActionButton_fab_colorNormal = 8;
    	public static final int FloatingActionButton_fab_colorPressed = 6;
    	public static final int FloatingActionButton_fab_colorDisabled = 7;
    	public static final int FloatingActionButton_fab_icon = 9;
    	public static final int FloatingActionButton_fab_title = 11;
    	public static final int FloatingActionButton_fab_stroke_visible = 12;
    	
    	/**
    	 * Listed by ascending value, so fab_addButtonColorPressed comes first. The index constants
    	 * below are declared Normal first, but Normal is 1 and Pressed is 0.
    	 */
    	public static final int[] FloatingActionsMenu = { AttrRes.fab_addButtonColorPressed, AttrRes.fab_addButtonColorNormal,
    		AttrRes.fab_addButtonSize, AttrRes.fab_addButtonPlusIconColor, AttrRes.fab_addButtonStrokeVisible,
    		AttrRes.fab_labelStyle, AttrRes.fab_labelsPosition, AttrRes.fab_expandDirection };
    	public static final int FloatingActionsMenu_fab_addButtonColorNormal = 1;
    	public static final int FloatingActionsMenu_fab_addButtonColorPressed = 0;
    	public static final int FloatingActionsMenu_fab_addButtonSize = 2;
    	public static final int FloatingActionsMenu_fab_addButtonPlusIconColor = 3;
    	public static final int FloatingActionsMenu_fab_addButtonStrokeVisible = 4;
    	public static final int FloatingActionsMenu_fab_labelStyle = 5;
    	public static final int FloatingActionsMenu_fab_labelsPosition = 6;
    	public static final int FloatingActionsMenu_fab_expandDirection = 7;
    	
    	/**
    	 * Ten consecutive ids, 2130772404 to 2130772413, in ascending order, so each index is the
    	 * id minus 2130772404. For example, pb_iconProgress (2130772413) sits at 9.
    	 */
    	public static final int[] ProcessButton = { AttrRes.pb_width, AttrRes.pb_textProgress, AttrRes.pb_textComplete, 
    		AttrRes.pb_textError, AttrRes.pb_colorProgress, AttrRes.pb_colorComplete, AttrRes.pb_colorError, AttrRes.pb_iconError,
    		AttrRes.pb_iconComplete, AttrRes.pb_iconProgress };
    	public static final int ProcessButton_pb_width = 0;
    	public static final int ProcessButton_pb_textProgress = 1;
    	public static final int ProcessButton_pb_textComplete = 2;
    	public static final int ProcessButton_pb_textError = 3;
    	public static final int ProcessButton_pb_colorProgress = 4;
    	public static final int ProcessButton_pb_colorComplete = 5;
    	public static final int ProcessButton_pb_colorError = 6;
    	public static final int ProcessButton_pb_iconError = 7;
    	public static final int ProcessButton_pb_iconComplete = 8;
    	public static final int ProcessButton_pb_iconProgress = 9;
    }

    // Holds color resource ids. None of them appear in a Styleable set, so each is used directly
    // by its constant.
    public static final class ColorRes {
        public static final int dsb_ripple_color_focused = 2131689586;
        public static final int dsb_ripple_color_pressed = 2131689587;

        public static final int dsb_progress_color_list = 2131689835;
        public static final int dsb_ripple_color_list = 2131689836;
        public static final int dsb_track_color_list = 2131689837;
        
        public static final int cardview_light_background = 2131689525;
        public static final int cardview_dark_background = 2131689524;
        public static final int cardview_shadow_start_color = 2131689527;
        public static final int cardview_shadow_end_color = 2131689526;
        
        public static final int dsb_track_color = 2131689588;
        public static final int dsb_progress_color = 2131689585;
        public static final int dsb_disabled_color = 2131689584;
    	
  		public static final int blue_normal = 2131689495;	
  		public static final int blue_pressed = 2131689496;
  		
  		public static final int green_complete = 2131689620;
  		public static final int purple_progress = 2131689722;
  		public static final int red_error = 2131689728;
  		public static final int holo_blue_bright = 2131689626; 
  		public static final int holo_green_light = 2131689627;
  		public static final int holo_red_light = 2131689629;
  		public static final int holo_orange_light = 2131689628;
    }
    
}
