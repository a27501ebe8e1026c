package com.bralevex.tcbox.flashdrawer.taxation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralevex.tcbox.flashdrawer.AppSession;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SqInfoApplyUseCase;
import com.bralevex.tcbox.flashdrawer.taxation.manage.query.SqInfoQueryUseCase;
import com.bralevex.tcbox.taxdevice.model.SqInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Registration code: the first apply is taken by the cloud stand-in; applying again finds the code
 * ready (91), fetches it from the cloud and sets it on the tax device, which is then read back.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationCodeTest {

    @Before
    public void startApp() {
        AppSession.startApp();
    }

    @Test
    public void appliedCodeIsFetchedFromTheCloudAndSetOnTheDevice() {
        AppSession.connectTaxDevice();
        SqInfoQueryUseCase.SqInfoQueryResult queried = AppSession.run(new SqInfoQueryUseCase.SqInfoQueryRequest(1));
        SqInfo sqInfo = queried.sqInfo;

        SqInfoApplyUseCase.SqInfoApplyResult applied = AppSession.run(new SqInfoApplyUseCase.SqInfoApplyRequest(sqInfo));
        assertTrue(applied.sqInfo.applied);

        SqInfoApplyUseCase.SqInfoApplyResult set = AppSession.run(new SqInfoApplyUseCase.SqInfoApplyRequest(sqInfo));
        assertFalse(set.sqInfo.applied);
        assertTrue(set.sqInfo.isValid());
    }
}
