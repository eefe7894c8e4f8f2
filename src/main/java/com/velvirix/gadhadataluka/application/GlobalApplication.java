/*
 * Holds app-wide state in static fields, so every screen and the messaging service share one copy
 * for the life of the process. The lists start empty and are filled and cleared by the screens
 * that use them. SplashActivity writes the visibility flag in onStart and onStop, and its delayed
 * home-screen switch reads it.
 */
package com.velvirix.gadhadataluka.application;

import android.app.Application;

import models.Category;
import models.Listing;
import models.Place;
import models.Rank;
import models.Section;

import java.util.ArrayList;

public class GlobalApplication extends Application
{

	private static boolean visible;

    public static ArrayList<Listing> news = new ArrayList<Listing>();
    public static String newsIds = "";
    public static int newsTotal = 0;

    public static ArrayList<Rank> villages = new ArrayList<Rank>();

    public static ArrayList<String> imageUrls = new ArrayList<String>();

    public static ArrayList<Place> karobariMembers = new ArrayList<Place>();
    public static ArrayList<Place> datashriMembers = new ArrayList<Place>();

    /**
     * Cleared and refilled by YuvaDetaiilActivity, whose list adapter is given this same list;
     * opening that screen again replaces the earlier village's rows.
     */
    public static ArrayList<Place> yuvaSangathanMembers = new ArrayList<Place>();
    public static ArrayList<Place> margdarshakMembers = new ArrayList<Place>();
    public static ArrayList<Place> subhechchakMembers = new ArrayList<Place>();

    public static ArrayList<Section> pastEvents = new ArrayList<Section>();
    public static String pastEventIds = "";
    public static int pastEventTotal = 0;

    public static ArrayList<Section> upcomingEvents = new ArrayList<Section>();
    public static String upcomingEventIds = "";
    public static int upcomingEventTotal = 0;

    public static ArrayList<Category> businessTypes = new ArrayList<Category>();

	@Override
	public void onCreate() {
		super.onCreate();
    }

	public static void setVisible(boolean _visible) {
		visible = _visible;
	}

	public static boolean isVisible() {
		return visible;
	}
	
}
