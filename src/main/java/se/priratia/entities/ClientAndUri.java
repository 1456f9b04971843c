/*
 * Carries a client together with an optional Uri, order ID and note flag between Android
 * components as a Parcelable. Only uri, OrderId and the note flag are written to the parcel, so an
 * instance rebuilt by CREATOR has a null client.
 */
package se.priratia.entities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class ClientAndUri implements Parcelable {
	public ClientEntity client;
	public Uri uri;
	public Integer OrderId;
	public boolean isCreatedWithNote;

	public ClientAndUri(ClientEntity client) {
		this.client = client;
	}

	public ClientAndUri(ClientEntity client, Uri uri) {
		this.client = client;
		this.uri = uri;
	}

	protected ClientAndUri(Parcel in) {
		uri = in.readParcelable(Uri.class.getClassLoader());
		// Reads the fields in exactly the order writeToParcel writes them. A presence byte of 0
		// means OrderId was null and no int follows.
		if (in.readByte() == 0) {
			OrderId = null;
		} else {
			OrderId = in.readInt();
		}
		isCreatedWithNote = in.readByte() != 0;
	}

	public static final Creator<ClientAndUri> CREATOR = new Creator<ClientAndUri>() {
		@Override
		public ClientAndUri createFromParcel(Parcel in) {
			return new ClientAndUri(in);
		}

		@Override
		public ClientAndUri[] newArray(int size) {
			return new ClientAndUri[size];
		}
	};

	public ClientEntity getClient() {
		return this.client;
	}

	public Integer getOrderId() {
		return OrderId;
	}

	public Uri getUri() {
		return this.uri;
	}

	public boolean isCreatedWithNote() {
		return isCreatedWithNote;
	}

	public void setClient(ClientEntity client) {
		this.client = client;
	}

	public void setCreatedWithNote(boolean createdWithNote) {
		isCreatedWithNote = createdWithNote;
	}

	public void setOrderId(Integer orderId) {
		OrderId = orderId;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(uri, flags);
		// OrderId 42 is written as byte 1 followed by int 42; null is written as byte 0 alone,
		// which keeps null distinct from 0.
		if (OrderId == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(OrderId);
		}
		dest.writeByte((byte) (isCreatedWithNote ? 1 : 0));
	}
}
