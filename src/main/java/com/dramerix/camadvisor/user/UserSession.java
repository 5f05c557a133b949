/*
 * Keeps the signed-in user as one string preference per field and mirrors them in a static cached
 * User. saveUser writes every field and then reloads, so the cache holds exactly what a fresh read
 * returns. loadUser rebuilds the user from the stored strings and replaces the cache, while
 * getUser reads storage only when no cache exists yet. isLoggedIn always reads storage, and
 * clearUser wipes the preferences file before reloading, which leaves a freshly built user cached
 * rather than null.
 */
package com.dramerix.camadvisor.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.model.User;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.util.StringUtils;

public class UserSession {

   /**
    * Null until the first load; after clearUser it holds whatever loadUser builds from the cleared
    * preferences, not null.
    */
   private static User cachedUser;

   public static User getUser() {
      if (cachedUser == null) {
         cachedUser = loadUser();
      }
      return cachedUser;
   }

   /**
    * The user must be non-null; numeric and boolean fields are stored in string form, e.g. storeId
    * 12 as "12", and the reload turns them back into numbers.
    */
   public static void saveUser(User user) {
      AppUtils.putAppPreference("id", String.valueOf(user.getId()));
      AppUtils.putAppPreference("username", user.getUsername());
      AppUtils.putAppPreference("address", user.getAddress());
      AppUtils.putAppPreference("age", user.getAge());
      AppUtils.putAppPreference("enable", String.valueOf(user.isEnabled()));
      AppUtils.putAppPreference("name", user.getName());
      AppUtils.putAppPreference("parentid", String.valueOf(user.getParentid()));
      AppUtils.putAppPreference("password", user.getPassword());
      AppUtils.putAppPreference("phone", user.getPhone());
      AppUtils.putAppPreference("remark", user.getRemark());
      AppUtils.putAppPreference("role", user.getRole());
      AppUtils.putAppPreference("roleCode", user.getRoleCode());
      AppUtils.putAppPreference("roleId", String.valueOf(user.getRoleId()));
      AppUtils.putAppPreference("sex", user.getSex());
      AppUtils.putAppPreference("storeAddress", user.getStoreAddress());
      AppUtils.putAppPreference("storeId", String.valueOf(user.getStoreId()));
      AppUtils.putAppPreference("storeName", user.getStoreName());
      AppUtils.putAppPreference("storePhone", user.getStorePhone());
      AppUtils.putAppPreference("telephone", user.getTelephone());
      AppUtils.putAppPreference("headImageUrl", user.getHeadImageUrl());
      AppUtils.putAppPreference("wxId", user.getWxId());
      AppUtils.putAppPreference("loginFlag", user.loginFlag);
      cachedUser = loadUser();
   }

   public static User loadUser() {
      User user = new User();
      String id = AppUtils.getAppPreference("id");
      // Missing or blank numeric values become 0 and a missing enable becomes false; a stored
      // value that is not a whole number makes Integer.valueOf throw NumberFormatException.
      user.setId(StringUtils.isBlank(id) ? 0 : Integer.valueOf(id));
      user.setUsername(AppUtils.getAppPreference("username"));
      user.setAddress(AppUtils.getAppPreference("address"));
      user.setAge(AppUtils.getAppPreference("age"));
      String enable = AppUtils.getAppPreference("enable");
      user.setEnabled(StringUtils.isBlank(enable) ? false : Boolean.parseBoolean(enable));
      user.setName(AppUtils.getAppPreference("name"));
      String parentid = AppUtils.getAppPreference("parentid");
      user.setParentid(StringUtils.isBlank(parentid) ? 0 : Integer.valueOf(parentid));
      user.setPassword(AppUtils.getAppPreference("password"));
      user.setPhone(AppUtils.getAppPreference("phone"));
      user.setRemark(AppUtils.getAppPreference("remark"));
      user.setRole(AppUtils.getAppPreference("role"));
      user.setRoleCode(AppUtils.getAppPreference("roleCode"));
      String roleId = AppUtils.getAppPreference("roleId");
      user.setRoleId(StringUtils.isBlank(roleId) ? 0 : Integer.valueOf(roleId));
      user.setSex(AppUtils.getAppPreference("sex"));
      user.setStoreAddress(AppUtils.getAppPreference("storeAddress"));
      String storeId = AppUtils.getAppPreference("storeId");
      user.setStoreId(StringUtils.isBlank(storeId) ? 0 : Integer.valueOf(storeId));
      user.setStoreName(AppUtils.getAppPreference("storeName"));
      user.setStorePhone(AppUtils.getAppPreference("storePhone"));
      user.setTelephone(AppUtils.getAppPreference("telephone"));
      user.setHeadImageUrl(AppUtils.getAppPreference("headImageUrl"));
      user.setWxId(AppUtils.getAppPreference("wxId"));
      user.loginFlag = AppUtils.getAppPreference("loginFlag");
      cachedUser = user;
      return user;
   }

   /**
    * Reads preferences again instead of the cache and treats only the exact string "1" as logged
    * in.
    */
   public static boolean isLoggedIn() {
      User user = UserSession.loadUser();
      return user != null && "1".equals(user.loginFlag);
   }

   public static void clearUser() {
      // commit writes synchronously, so the clear has finished before the reload below runs.
      SharedPreferences.Editor editor = CamAdvisorApp.getInstance().getSharedPreferences("CamAdvisorApp", Context.MODE_PRIVATE).edit();
      editor.clear().commit();
      UserSession.loadUser();
   }
}
