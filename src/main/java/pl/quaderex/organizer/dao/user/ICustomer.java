/*
 * Get-and-set contract for a customer record: name, surname, company, city, postal code, address,
 * country, phone, email, an Integer type and NIP. Every property except type is a String.
 */
package pl.quaderex.organizer.dao.user;

public interface ICustomer {
	
	void setName(String name);
	String getName();
	
	void setSurname(String surname);
	String getSurname();
	
	void setCompany(String company);
	String getCompany();
	
	void setCity(String city);
	String getCity();
	
	void setPostalCode(String postalCode);
	String getPostalCode();
	
	void setAddress(String address);
	String getAddress();
	
	void setCountry(String country);
	String getCountry();
	
	void setPhone(String phone);
	String getPhone();
	
	void setEmail(String email);
	String getEmail();
	
	void setType(Integer type);
	Integer getType();
	
	void setNIP(String nip);
	String getNIP();
}
