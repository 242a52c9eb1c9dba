package talbevan.com.ipcam.Object;

/**
 * Id and name of one camera, for the camera picker list.
 */
public class Camera_for_list {
	public int IdCamera;
	public String Cameraname;

	public Camera_for_list(int id, String name) {
		IdCamera = id;
		Cameraname = name;
	}
}
