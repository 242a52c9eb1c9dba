package talbevan.com.ipcam.Object;

/**
 * One row of the model database's brand table.
 */
public class Brand {
	public int id;
	public String name;

	public Brand(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
