/*
 * Gson model of the server's reply, filled by field name from keys such as status and
 * output.user_id. Absent keys leave the Boolean wrappers and output null; for example,
 * {"status":true} gives a null output.
 */
package com.valsanex.randomvideochatcall.pojo.login;

public class MainLogin {
    private Boolean status;
    private Boolean is_banned;
    private String message;
    private Output output;

    public Boolean getStatus() {
        return status;
    }

    public Boolean getIs_banned() {
        return is_banned;
    }

    public String getMessage() {
        return message;
    }

    public Output getOutput() {
        return output;
    }

    public static class Output {
        private int user_id;

        public int getUserId() {
            return user_id;
        }
    }
}
