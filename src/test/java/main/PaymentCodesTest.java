/*
 * Tests PaymentCodes.createOrder, which must refuse bad ids or prices with
 * IllegalArgumentException and otherwise return an ItemInfo whose index, count, path and text make
 * up the SMS order.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import unnamed.ItemInfo;
import unnamed.PaymentCodes;

/** Job 12: the SMS order that PaymentCodes.createOrder builds from /dcn.bin. */
public class PaymentCodesTest {
	@Test
	public void badIdsAndPricesAreRefused() {
		String[][] bad = {
				{ null, "202", "01", "001", "2" }, { "10", "202", "01", "001", "2" }, { "101", "2x2", "01", "001", "2" },
				{ "101", "202", "1", "001", "2" }, { "101", "202", "01", "0011", "2" },
				{ "101", "202", "01", "001", null }, { "101", "202", "01", "001", "100" }, { "101", "202", "01", "001", "y" },
				{ "101", "202", "01", "001", "3" } };
		// Every row must be refused; fail is reached only if createOrder returns.
		for (int i = 0; i < bad.length; i++) {
			try {
				PaymentCodes.createOrder(bad[i][0], bad[i][1], bad[i][2], bad[i][3], bad[i][4]);
				fail("order " + i + " was accepted");
			} catch (IllegalArgumentException expected) {
				// refused
			}
		}
	}

	@Test
	public void anOrderIsSentAsPriceOverChannelMessagesWithTheIdsInItsText() {
		ItemInfo order = PaymentCodes.createOrder("101", "202", "01", "001", "4");
		assertEquals("/dcn.bin has channel 1 only", 1, order.getIndex());
		assertEquals(4, order.getCount());
		assertTrue(order.getPath().length() > 0);
		// The text ends with the four ids in order: 101, 202, 01 and 001 give 10120201001.
		assertTrue(order.getText().endsWith("10120201001"));
		// no action or model id: 00 and 000
		order = PaymentCodes.createOrder("101", "202", null, null, "10");
		assertEquals(10, order.getCount());
		// 101 and 202, then 00 and 000 in place of the null ids, give 10120200000.
		assertTrue(order.getText().endsWith("10120200000"));
	}
}
