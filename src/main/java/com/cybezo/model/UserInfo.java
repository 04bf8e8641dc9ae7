/*
 * Extends Contact with a user's account, plan and enterprise data, holding verification, SSO,
 * storage and collaboration flags behind getter/setter pairs. Four derived checks, for admin
 * status, audio preview, video preview and showing the contact star, compute their answers from
 * user_group, enterprise_settings and plan_id. Each is excluded from fastjson serialization, so it
 * is not written out as a field. The derived checks read the current field values on every call
 * and cache nothing, so a setter takes effect immediately.
 */
package com.cybezo.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.EnterpriseSettings;

public class UserInfo extends Contact {
    protected boolean is_new_mobile_user;
    /**
     * May be null until set; nothing here builds or checks it, so callers of getRoot_department
     * must handle null.
     */
    protected Department root_department;
    /**
     * Compared against "admin" by isAdmin; any other value, including null, means not an admin.
     */
    protected String user_group;
    /**
     * Its only use here is isShowContactStar; it defaults to 0, which makes that check false.
     */
    protected int plan_id;
    /**
     * May be null; the audio and video preview checks read its is_audio_enabled and
     * is_video_enabled fields directly and return false when it is absent.
     */
    protected EnterpriseSettings enterprise_settings;
    protected boolean is_email_verified;
    protected boolean is_phone_verified;
    protected boolean is_new_device_verification_enabled;
    protected boolean is_new_device_verification_enabled_by_enterprise;
    protected boolean can_invite;
    protected boolean department_visible;
    protected boolean is_sso_enterprise;
    /**
     * Held as a raw string, with no parsing or validation here.
     */
    private String enterprise_admin_user_real_name_identity_status;
    private boolean enterprise_is_category1_enterprise;
    private boolean is_custom_product;
    protected boolean is_collab_related_functions_restricted;
    protected boolean is_hybrid_storage_plan;
    protected boolean is_account_synchronize_enabled;
    protected boolean is_private_storage_enabled;


    public String getEnterprise_admin_user_real_name_identity_status() {
        return enterprise_admin_user_real_name_identity_status;
    }

    public EnterpriseSettings getEnterprise_settings() {
        return enterprise_settings;
    }

    public boolean getIs_email_verified() {
        return is_email_verified;
    }

    public boolean getIs_new_mobile_user() {
        return is_new_mobile_user;
    }

    public boolean getIs_phone_verified() {
        return is_phone_verified;
    }

    public int getPlan_id() {
        return plan_id;
    }

    public Department getRoot_department() {
        return root_department;
    }

    public String getUser_group() {
        return user_group;
    }

    /**
     * Exact, case-sensitive match, so "Admin" or null yields false.
     */
    @JSONField(serialize = false)
    public boolean isAdmin() {
        return "admin".equals(user_group);
    }

    /**
     * The null check runs first, so a user without enterprise settings gets false rather than a
     * NullPointerException.
     */
    @JSONField(serialize = false)
    public boolean isAudioPreviewEnable() {
        return enterprise_settings != null && enterprise_settings.is_audio_enabled;
    }

    public boolean isCan_invite() {
        return can_invite;
    }

    public boolean isDepartment_visible() {
        return department_visible;
    }

    public boolean isEnterprise_is_category1_enterprise() {
        return enterprise_is_category1_enterprise;
    }

    public boolean isIs_sso_enterprise() {
        return is_sso_enterprise;
    }

    /**
     * True only when plan_id is exactly 3 or 8; for example, plan_id 0 (unset) or 5 gives false.
     */
    @JSONField(serialize = false)
    public boolean isShowContactStar() {
        return plan_id == 3 || plan_id == 8;
    }

    /**
     * Mirrors isAudioPreviewEnable but reads the video flag, with the same null guard.
     */
    @JSONField(serialize = false)
    public boolean isVideoPreviewEnable() {
        return enterprise_settings != null && enterprise_settings.is_video_enabled;
    }

    public boolean is_account_synchronize_enabled() {
        return is_account_synchronize_enabled;
    }

    public boolean is_collab_related_functions_restricted() {
        return is_collab_related_functions_restricted;
    }

    public boolean is_custom_product() {
        return is_custom_product;
    }

    public boolean is_hybrid_storage_plan() {
        return is_hybrid_storage_plan;
    }

    public boolean is_new_device_verification_enabled() {
        return is_new_device_verification_enabled;
    }

    public boolean is_new_device_verification_enabled_by_enterprise() {
        return is_new_device_verification_enabled_by_enterprise;
    }

    public boolean is_private_storage_enabled() {
        return is_private_storage_enabled;
    }

    public void setCan_invite(boolean can_invite) {
        this.can_invite = can_invite;
    }

    public void setDepartment_visible(boolean department_visible) {
        this.department_visible = department_visible;
    }

    public void setEnterprise_admin_user_real_name_identity_status(String enterprise_admin_user_real_name_identity_status) {
        this.enterprise_admin_user_real_name_identity_status = enterprise_admin_user_real_name_identity_status;
    }

    public void setEnterprise_is_category1_enterprise(boolean enterprise_is_category1_enterprise) {
        this.enterprise_is_category1_enterprise = enterprise_is_category1_enterprise;
    }

    /**
     * Replacing or clearing the settings immediately changes the audio and video preview checks,
     * which read this reference on each call.
     */
    public void setEnterprise_settings(EnterpriseSettings enterprise_settings) {
        this.enterprise_settings = enterprise_settings;
    }

    public void setIs_account_synchronize_enabled(boolean is_account_synchronize_enabled) {
        this.is_account_synchronize_enabled = is_account_synchronize_enabled;
    }

    public void setIs_collab_related_functions_restricted(boolean is_collab_related_functions_restricted) {
        this.is_collab_related_functions_restricted = is_collab_related_functions_restricted;
    }

    public void setIs_custom_product(boolean is_custom_product) {
        this.is_custom_product = is_custom_product;
    }

    public void setIs_email_verified(boolean is_email_verified) {
        this.is_email_verified = is_email_verified;
    }

    public void setIs_hybrid_storage_plan(boolean is_hybrid_storage_plan) {
        this.is_hybrid_storage_plan = is_hybrid_storage_plan;
    }

    public void setIs_new_device_verification_enabled(boolean is_new_device_verification_enabled) {
        this.is_new_device_verification_enabled = is_new_device_verification_enabled;
    }

    public void setIs_new_device_verification_enabled_by_enterprise(boolean is_new_device_verification_enabled_by_enterprise) {
        this.is_new_device_verification_enabled_by_enterprise = is_new_device_verification_enabled_by_enterprise;
    }

    public void setIs_new_mobile_user(boolean is_new_mobile_user) {
        this.is_new_mobile_user = is_new_mobile_user;
    }

    public void setIs_phone_verified(boolean is_phone_verified) {
        this.is_phone_verified = is_phone_verified;
    }

    public void setIs_private_storage_enabled(boolean is_private_storage_enabled) {
        this.is_private_storage_enabled = is_private_storage_enabled;
    }

    public void setIs_sso_enterprise(boolean is_sso_enterprise) {
        this.is_sso_enterprise = is_sso_enterprise;
    }

    /**
     * Changing the plan also changes isShowContactStar, which reads this value on each call rather
     * than caching it.
     */
    public void setPlan_id(int plan_id) {
        this.plan_id = plan_id;
    }

    public void setRoot_department(Department root_department) {
        this.root_department = root_department;
    }

    /**
     * Setting this to exactly "admin" is the only way isAdmin becomes true.
     */
    public void setUser_group(String user_group) {
        this.user_group = user_group;
    }

}
