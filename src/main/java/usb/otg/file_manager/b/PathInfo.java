package usb.otg.file_manager.b;

/**
 * Plain holder. primaryPath and secondaryPath can be set but are not read in this class.
 */
public class PathInfo {

	String label;
	String description;
	String primaryPath;
	String secondaryPath;
	public PathInfo() {
		super();
	}
    
	public String getLabel(){
		return label;
	}
	public void setPrimaryPath(String path){
		this.primaryPath=path;
	}
	public String getDescription(){
		return description;
	}
	public void setSecondaryPath(String s){
		this.secondaryPath=s;
	}
	public void setLabel(String s){
		this.label=s;
	}
	public void setDescription(String des){
		this.description=des;
	}	
}
