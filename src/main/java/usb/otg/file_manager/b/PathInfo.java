package usb.otg.file_manager.b;

/**
 * One app of the more-apps list. appName and packageName can be set but are not read in this
 * class.
 */
public class PathInfo {

	String appLink;
	String appLogo;
	String appName;
	String packageName;
	public PathInfo() {
		super();
	}
    
	public String getAppLink(){
		return appLink;
	}
	public void setAppName(String name){
		this.appName=name;
	}
	public String getAppLogo(){
		return appLogo;
	}
	public void setPackageName(String name){
		this.packageName=name;
	}
	public void setAppLink(String link){
		this.appLink=link;
	}
	public void setAppLogo(String logo){
		this.appLogo=logo;
	}	
}
