/*
 * Reply to the user info request, holding the customer and access records that
 * ApiUtils.handleInfoResponse stores when the status is OK. The int constructor builds a local
 * failure with status ERROR; unlike the other replies, this one sets no method code.
 */
package pl.quaderex.organizer.dao.user.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.quaderex.organizer.dao.model.Access;
import pl.quaderex.organizer.dao.model.Customer;
import pl.quaderex.organizer.dao.user.ApiResponse;

public class InfoResponse extends ApiResponse {

	@Expose
	@SerializedName("customer")
	private Customer customer;

    @Expose
    @SerializedName("access")
	private Access access;

    public InfoResponse(int pInternalError) {
        super(pInternalError);
    }

    public InfoResponse() {
    }

    public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer pCustomer) {
		this.customer = pCustomer;
	}

	public Access getAccess() {
        return access;
	}

    public void setAccess(Access pAccess) {
        access = pAccess;
    }
}
