package unnamed;

public class ServiceBase extends ClassPathExtender
{
}
