package com.torlavan.diyanet.namazvakit.helper;

/**
 * Holds app-wide keys and addresses for analytics, Drive sync and feedback mail.
 */
public class AppConstants {

    public static final String FLURRY_API_KEY="YOUR_FLURRY_API_KEY";

    // android drive api
    public static final String DRIVE_API ="YOUR_DRIVE_CLIENT_ID.apps.googleusercontent.com";

    // mail for user feedbacks
    public static final String DIYANET_FEEDBACK_MAIL="feedback@support.example";
}
