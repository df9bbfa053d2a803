/*
 * Builds a User with two fields set to empty strings, asks for its submit data under the "user."
 * prefix, and compares the result sorted through a TreeMap, so the check does not depend on the
 * map's own key order.
 */
package com.zenvevia.yzd.bean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

/** The data a user's edit sends, under the server's names, empty values left out. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void submitDataHasServerKeysAndLeavesOutEmptyValues() {
        User user = new User();
        user.setAccountName("张三");
        user.setPhone("");
        user.setNickname("小张");
        user.setSex("男");
        user.setOriginPlace("");
        user.setEmail("a@example.com");
        user.setIdCard("320723199001011234");
        user.setHeadImageUrl("/upload/a.png");
        user.setIdCardImage2("/upload/b.png");
        // Each server key gets the prefix in front of it, and the phone and origin place, both set
        // to "", are absent from the expected map.
        Map<String, Object> data = user.getRequestSubmitData("user.");
        assertEquals("{user.id_rear_img=/upload/b.png, user.identity=320723199001011234, user.u_account=张三, "
                + "user.u_email=a@example.com, user.u_img=/upload/a.png, user.u_name=小张, user.u_sex=男}", new TreeMap<>(data).toString());
    }
}
