package c.l.a.c;

/**
 * An approved chip transaction: a() the gateway's id of the card, b() the chip's final data
 * (EMV TLV), which the payment is captured with.
 */
public class a_2 {
    private final String tokenId;
    private final String transactionToken;

    public a_2(String tokenId, String transactionToken) {
        this.tokenId = tokenId;
        this.transactionToken = transactionToken;
    }

    public String a() {
        return tokenId;
    }

    public String b() {
        return transactionToken;
    }
}
