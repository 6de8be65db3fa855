/*
 * Exercises the payment request API against the platform that TerminalPlatform installs. A request
 * is started for a result from a plain activity, TerminalPlatform.answer runs the activity that
 * resolves it and hands back its result intent, and the test parses that as a TransactionResult.
 * Other tests check that each request kind survives a round trip through its intent, what happens
 * with no payment app or an incompatible one, the amount rules, and how header and footer print
 * payloads are stored and matched by receipt type and payment status.
 */
package com.telbelia;

import android.app.Activity;
import android.app.Application;

import com.telbelia.helpers.CompatibilityException;
import com.telbelia.helpers.ServiceState;
import com.telbelia.payment.AeviRequest;
import com.telbelia.payment.AeviRequestDataMissingException;
import com.telbelia.payment.AeviRequestInvalidDataException;
import com.telbelia.payment.CardType;
import com.telbelia.payment.CompletionRequest;
import com.telbelia.payment.DepositRequest;
import com.telbelia.payment.InvalidAmountException;
import com.telbelia.payment.MoToPaymentRequest;
import com.telbelia.payment.MoToRefundRequest;
import com.telbelia.payment.PaymentAppConfiguration;
import com.telbelia.payment.PaymentAppConfigurationRequest;
import com.telbelia.payment.PaymentRequest;
import com.telbelia.payment.PaymentStatus;
import com.telbelia.payment.PreAuthorisationRequest;
import com.telbelia.payment.ReceiptType;
import com.telbelia.payment.RefundRequest;
import com.telbelia.payment.ReversalRequest;
import com.telbelia.payment.TokenRequest;
import com.telbelia.payment.TransactionReferences;
import com.telbelia.payment.TransactionResult;
import com.telbelia.payment.TransactionStatus;
import com.telbelia.platform.PaymentAppActivity;
import com.telbelia.printing.model.PrintPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Currency;

import static com.telbelia.TerminalPlatform.answer;
import static com.telbelia.TerminalPlatform.install;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentRequestTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own resumed
     * Activity and no started intents carry over between tests.
     */
    private final Activity shop = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void paymentIsAnsweredAndItsReferencesReverseIt() throws Exception {
        install();
        PaymentRequest payment = new PaymentRequest(new BigDecimal("10.00"));
        // The setters chain by returning the request.
        payment.setTipAmount(new BigDecimal("1.50")).setCashOutAmount(new BigDecimal("20"));
        payment.setCurrency(Currency.getInstance("USD")).setMerchantId("M-002").setExtraReference("Order", "7");
        shop.startActivityForResult(payment.createIntent(), 1);
        TransactionResult paid = TransactionResult.fromIntent(answer(shop));

        assertEquals(TransactionStatus.APPROVED, paid.getTransactionStatus());
        assertEquals("M-002", paid.getMerchantId());
        TransactionReferences references = paid.getTransactionReferences();
        // AMOUNT is the total of base, tip and cash-out: 10.00 + 1.50 + 20 = 31.50, with two
        // decimals kept from the operands.
        assertEquals("31.50", references.getTransactionReferenceCode("AMOUNT").getValue());
        assertEquals("PAYMENT", references.getTransactionReferenceCode("TRANSACTION_TYPE").getValue());
        // An extra reference set on the request comes back under its own key alongside the
        // platform's references.
        assertEquals("7", references.getTransactionReferenceCode("Order").getValue());

        // A reversal needs only the payment's references, and its result links back through
        // ORIGINAL_TRANSACTION_ID to the payment's TRANSACTION_ID.
        shop.startActivityForResult(new ReversalRequest(references).createIntent(), 2);
        TransactionResult reversed = TransactionResult.fromIntent(answer(shop));
        assertEquals(TransactionStatus.APPROVED, reversed.getTransactionStatus());
        assertEquals(references.getTransactionReferenceCode("TRANSACTION_ID").getValue(),
                reversed.getTransactionReferences().getTransactionReferenceCode("ORIGINAL_TRANSACTION_ID").getValue());
    }

    @Test
    public void everyRequestKindComesBackAsItself() {
        // A null bundle is accepted, and the result is enough to build a CompletionRequest.
        TransactionReferences references = TransactionReferences.fromBundle(null);
        // TokenRequest is built with zero because it accepts a zero amount where the others do not
        // (see amountRules).
        AeviRequest[] requests = {new RefundRequest(BigDecimal.ONE), new MoToPaymentRequest(BigDecimal.ONE),
                new MoToRefundRequest(BigDecimal.ONE), new PreAuthorisationRequest(BigDecimal.ONE),
                new DepositRequest(BigDecimal.ONE), new TokenRequest(BigDecimal.ZERO), new CompletionRequest(references)};
        for (AeviRequest request : requests) {
            // fromIntent must rebuild the concrete subclass, not a generic request, and keep its
            // transaction type.
            AeviRequest received = AeviRequest.fromIntent(request.createIntent());
            assertEquals(request.getClass(), received.getClass());
            assertEquals(request.getTransactionType(), received.getTransactionType());
        }
    }

    @Test
    public void noPaymentAppInstalled() {
        // Nothing is installed in this test, so no payment activity resolves.
        assertFalse(PaymentAppConfiguration.isPaymentApplicationInstalled(shop));
        assertEquals(ServiceState.UNAVAILABLE, PaymentAppConfiguration.getPaymentApplicationStatus(shop));
        try {
            // a cancelled request comes back with no data
            TransactionResult.fromIntent(null);
            fail();
        } catch (AeviRequestDataMissingException expected) {
        }
    }

    @Test
    public void incompatiblePaymentAppIsRefused() throws Exception {
        install();
        // With version 1.4.0 set through PaymentAppActivity.setVersion, parsing the configuration
        // that the payment activity returns must throw CompatibilityException.
        PaymentAppActivity.setVersion(shop, "1.4.0");
        shop.startActivityForResult(PaymentAppConfigurationRequest.createIntent(), 1);
        try {
            PaymentAppConfiguration.fromIntent(answer(shop));
            fail();
        } catch (CompatibilityException expected) {
        }
    }

    @Test
    public void amountRules() {
        // Null, zero and negative amounts must each make the PaymentRequest constructor throw
        // InvalidAmountException.
        BigDecimal[] refused = {null, BigDecimal.ZERO, new BigDecimal("-1")};
        for (BigDecimal amount : refused) {
            try {
                new PaymentRequest(amount);
                fail("accepted " + amount);
            } catch (InvalidAmountException expected) {
            }
        }
        // TokenRequest keeps a zero amount, and a payment with no tip or cash-out has a total
        // equal to its amount, 2.5.
        assertEquals(BigDecimal.ZERO, new TokenRequest(BigDecimal.ZERO).getAmount());
        assertEquals(new BigDecimal("2.5"), new PaymentRequest(new BigDecimal("2.5")).getTotalAmount());
        try {
            // UNDEFINED is refused among accepted card types even alongside a valid one.
            new PaymentRequest(BigDecimal.ONE).setAcceptedCardTypes(CardType.VISA, CardType.UNDEFINED);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void printDataKeepsItsPlaceAfterTheIntent() {
        PaymentRequest request = new PaymentRequest(BigDecimal.TEN);
        // The header added for ALL receipts and SUCCESS must survive the round trip through the
        // intent.
        request.addPrintPayloadForHeader(ReceiptType.ALL, PaymentStatus.SUCCESS, new PrintPayload().append("header"));
        PaymentRequest received = PaymentRequest.fromIntent(request.createIntent());
        received.addPrintPayloadForFooter(ReceiptType.CUSTOMER, PaymentStatus.ALL, new PrintPayload().append("footer"));

        // ALL matches any specific value: the header stored for ALL receipts is found for
        // MERCHANT, and the footer stored for ALL statuses is found for FAILURE.
        assertArrayEquals(new String[]{"header"},
                received.getPrintPayloadForHeader(ReceiptType.MERCHANT, PaymentStatus.SUCCESS).getLines());
        assertArrayEquals(new String[]{"footer"},
                received.getPrintPayloadForFooter(ReceiptType.CUSTOMER, PaymentStatus.FAILURE).getLines());
        // The header was added only for SUCCESS, so a FAILURE lookup finds nothing even for
        // CUSTOMER.
        assertFalse(received.hasPrintPayloadForHeader(ReceiptType.CUSTOMER, PaymentStatus.FAILURE));
        try {
            // CUSTOMER with ALL statuses overlaps the existing ALL/SUCCESS header, so the add is
            // refused with AeviRequestInvalidDataException.
            received.addPrintPayloadForHeader(ReceiptType.CUSTOMER, PaymentStatus.ALL, new PrintPayload().append("again"));
            fail();
        } catch (AeviRequestInvalidDataException expected) {
        }
        // The refused add changed nothing; CUSTOMER/SUCCESS is still covered by the original
        // ALL/SUCCESS header.
        assertTrue(received.hasPrintPayloadForHeader(ReceiptType.CUSTOMER, PaymentStatus.SUCCESS));
    }
}
