/*
 * Stand-in for the table the data-binding compiler makes from this app's layouts: the root tag
 * "layout/<name>_0" of each data-bound layout and the binding class of that layout, whose static
 * bind(View, DataBindingComponent) makes the binding.
 */
package android.databinding;

import android.view.View;

import java.lang.reflect.InvocationTargetException;

class DataBinderMapper {

    private static final String[][] BINDINGS = {
            {"item_request_time_stat", "binding.ItemRequestTimeStatBinding"},
            {"page_main_navigation", "binding.PageMainNavigationBinding"},
            {"page_profile_device_list", "binding.PageProfileDeviceListBinding"},
            {"page_profile_stat_list", "binding.PageProfileStatListBinding"},
            {"page_request_error_record", "binding.PageRequestErrorRecordBinding"},
            {"page_request_error_stat", "binding.PageRequestErrorStatBinding"},
            {"page_request_time_record", "binding.PageRequestTimeRecordBinding"},
            {"page_request_time_stat", "binding.RequestTimeStatBinding"},
            {"page_setting", "binding.SettingBinding"},
            {"item_request_error_record", "binding.RequestErrorRecordBinding"},
            {"item_request_error_stat", "binding.RequestErrorStatBinding"},
            {"item_request_time_record", "binding.RequestTimeRecordBinding"},
            {"page_device_config_mode_help", "databinding.DeviceConfigModeHelpBinding"},
            {"page_device_config_mode_help_new", "databinding.DeviceConfigModeHelpNewBinding"},
            {"page_edit_staff", "databinding.EditStaffBinding"},
            {"page_forget_pwd", "databinding.ForgetPwdBinding"},
            {"ip_config_view", "databinding.IpConfigViewBinding"},
            {"page_agreenment", "databinding.PageAgreementBinding"},
            {"page_change_pwd", "databinding.PageChangePwdBinding"},
            {"page_config_device_lan", "databinding.PageConfigDeviceLanBinding"},
            {"page_login", "databinding.PageLoginBinding"},
            {"page_login_old", "databinding.PageLoginOldBinding"},
            {"page_staff_list", "databinding.PageStaffListBinding"},
            {"page_user_info", "databinding.PageUserInfoBinding"},
            {"page_user_reg", "databinding.PageUserRegBinding"},
            {"page_user_web", "databinding.PageUserWebBinding"},
    };

    static ViewDataBinding bind(DataBindingComponent bindingComponent, View root, Object tag) {
        for (String[] binding : BINDINGS) {
            if (("layout/" + binding[0] + "_0").equals(tag)) {
                return bind(bindingComponent, root, "com.bralevex.tcbox.flashdrawer." + binding[1]);
            }
        }
        throw new IllegalArgumentException("View is not a binding layout: " + tag);
    }

    private static ViewDataBinding bind(DataBindingComponent bindingComponent, View root, String className) {
        // The binding class is found by name and its static bind is called through reflection,
        // whereas the mapper the data-binding compiler generates builds each binding directly; an
        // exception thrown inside bind is unwrapped below, so callers see it much as a direct call
        // would raise it.
        try {
            return (ViewDataBinding) Class.forName(className)
                    .getMethod("bind", View.class, DataBindingComponent.class)
                    .invoke(null, root, bindingComponent);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binding class " + className, e);
        }
    }
}
