package standin;

/**
 * Starts the stand-ins for the outside hosts the app talks to (tax device, box, cloud, account,
 * payment and update services), each on 127.0.0.1, and points the app's settings at them.
 * Used by the tests and by the start command. Each stand-in is started once per JVM.
 */
public final class StandIns {
    private static boolean started;

    private StandIns() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        HttpsHost.trustSetting();
        HttpsHost.serve("/account/transferinfo", new AccountService());
        HttpsHost.serve("/enterprises", new EnterpriseService());
        com.bralevex.tcbox.enterprise.EnterpriseQuery.host = HttpsHost.url();
        com.bralevex.tcbox.flashdrawer.base.AppConfig.ACCOUNT_HOST =
                com.bralevex.tcbox.flashdrawer.base.AppConfig.ACCOUNT_HOST_RC = HttpsHost.url() + "/account";
        try {
            BoxStandIn.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("box stand-in", e);
        }
        try {
            TaxDeviceStandIn.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("tax device stand-in", e);
        }
        CloudService.start();
        UpdateService.start();
        PaymentService.start();
    }
}
