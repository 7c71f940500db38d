/*
 * Each class is filled in one constructor call and then posted on the bus. Because field names are
 * the wire names, renaming a field such as player_id renames the parameter the server receives,
 * and a field left null is dropped from the form.
 */
package com.privotor.academia.lite.network;

/**
 * Requests posted on the bus; ApiSubscriber sends each public field as a form parameter of the
 * same name.
 */
public class APIRequests {

    public static class RegisterRequest {
        public String username, password;

        public RegisterRequest(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    /**
     * All four parameters are strings, so swapping two constructor arguments still compiles and
     * sends each value under the other's name.
     */
    public static class LoginRequest {
        public String username, password, player_id, mac;

        public LoginRequest(String username, String password, String player_id, String mac) {
            this.username = username;
            this.password = password;
            this.player_id = player_id;
            this.mac = mac;
        }
    }

    public static class RecoverInfobundleRequest {
        public String u_id;

        public RecoverInfobundleRequest(String u_id) {
            this.u_id = u_id;
        }
    }

    public static class RecoverKidRequest {
        public String u_id;

        public RecoverKidRequest(String u_id) {
            this.u_id = u_id;
        }
    }

    /**
     * Every address and contact part is sent as given; only the non-null fields reach the server.
     */
    public static class UserInfoRequest {
        public String u_id, name, contact_num, line1, line2, place, occupation, email_id;

        public UserInfoRequest(String u_id, String name, String contact_num, String line1, String line2,
                               String place, String occupation, String email_id) {
            this.u_id = u_id;
            this.name = name;
            this.contact_num = contact_num;
            this.line1 = line1;
            this.line2 = line2;
            this.place = place;
            this.occupation = occupation;
            this.email_id = email_id;
        }
    }

    public static class AddKidRequest {
        public String s_uid, u_id;

        public AddKidRequest(String s_uid, String u_id) {
            this.s_uid = s_uid;
            this.u_id = u_id;
        }
    }

    /**
     * Sends the pair under the names u_id and timeStamp, exactly as spelled here.
     */
    public static class GetbyTimeSampRequest {
        public String u_id, timeStamp;

        public GetbyTimeSampRequest(String u_id, String timeStamp) {
            this.u_id = u_id;
            this.timeStamp = timeStamp;
        }
    }

    /**
     * Both dates go to the server as the caller formatted them; nothing here checks their form or
     * their order.
     */
    public static class KidLeaveRequest {
        public String date_app, date_lea, s_uid, reason, session, class_id;

        public KidLeaveRequest(String date_app, String date_lea, String s_uid, String reason, String session,
                               String class_id) {
            this.date_app = date_app;
            this.date_lea = date_lea;
            this.s_uid = s_uid;
            this.reason = reason;
            this.session = session;
            this.class_id = class_id;
        }
    }

    public static class GetProgressReport {
        public String s_uid;

        public GetProgressReport(String s_uid) {
            this.s_uid = s_uid;
        }
    }

    /**
     * d_id is a string here while the diary table stores d_id as INTEGER; the form sends it as
     * text either way.
     */
    public static class ParentDiaryRequest {
        public String d_id, class_id;

        public ParentDiaryRequest(String d_id, String class_id) {
            this.d_id = d_id;
            this.class_id = class_id;
        }
    }
}
